/*
 * Shows the details of one subscription and lets the user cancel it. onViewCreated gets an
 * activity-scoped BaseMainViewModel for the toolbar and a fragment-scoped SubscriptionsViewModel.
 * It asks SubscriptionsViewModel to load the subscription whose uid arrives as a navigation
 * argument, then observes its subscription LiveData. Each emission carries a load state, a cancel
 * state and the subscription itself, and setupViewModel maps these onto the loader panel, the
 * content scroll view and the cancel button. Cancelling goes through a confirmation dialog before
 * calling cancelSubscription.
 */
package com.evvotec.presentation.subscriptions

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.evvotec.R
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.util.FromDelivery
import com.evvotec.util.GeneralState

class SubscriptionsDetailFragment : RxBaseFragment() {

    private val args: SubscriptionsDetailFragmentArgs by navArgs()
    /**
     * Both view models stay null until onViewCreated runs with an attached activity, and every use
     * goes through ?., so earlier calls do nothing.
     */
    private var viewModel: SubscriptionsViewModel? = null
    private var baseMainViewModel: BaseMainViewModel? = null

    private fun setupUI() {

    }

    @SuppressLint("SetTextI18n")
    private fun setupViewModel() {
        // Observing with viewLifecycleOwner stops the observer when the view is destroyed, so the
        // requireView calls inside it always find a view.
        viewModel?.subscription?.observe(viewLifecycleOwner) {
            // A pending cancellation takes precedence over the subscription state
            if(it?.cancelState==GeneralState.LOADING){
                requireView().findViewById<Button>(R.id.btn_cancel).apply {
                    isEnabled = false
                    text = getText(R.string.text_load)
                }
            } else when (it?.state) {
                GeneralState.ERROR -> {
                    // When a subscription is already on screen, an error only re-enables the
                    // cancel button and keeps the content visible. When there is none, the load
                    // itself failed, and the loader panel switches from the spinner to the error
                    // text.
                    if(it.subscription != null){
                        requireView().findViewById<Button>(R.id.btn_cancel).apply {
                            isEnabled = true
                            text = getText(R.string.btn_cancel_subscription)
                        }
                    }else{
                        requireView().findViewById<TextView>(R.id.tv_load).apply {
                            text = "No se pudo traer la suscripción solicitada"
                        }
                        // Hiding the spinner while ll_loader_data stays visible turns the loading
                        // panel into the error message panel.
                        requireView().findViewById<SpinKitView>(R.id.spin_kit).visibility = View.GONE
                        requireView().findViewById<NestedScrollView>(R.id.nsv_content).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ll_loader_data).visibility = View.VISIBLE

                    }
                }
                GeneralState.LOADING -> {
                    if(it.subscription != null){
                        requireView().findViewById<Button>(R.id.btn_cancel).apply {
                            isEnabled = false
                            text = getText(R.string.text_load)
                        }
                    }else{
                        requireView().findViewById<NestedScrollView>(R.id.nsv_content).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ll_loader_data).visibility = View.VISIBLE
                    }

                }
                GeneralState.SUCCESS -> {
                    requireView().findViewById<NestedScrollView>(R.id.nsv_content).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_loader_data).visibility = View.GONE

                    // Any other type, including a null delivery method, shows store pickup. For
                    // example, delivery_method = null makes the left side null, so the store text
                    // is used.
                    if(it.subscription?.delivery_method?.type == FromDelivery.DELIVERY.type){
                        requireView().findViewById<TextView>(R.id.tv_description_method).text = "Lugar de entrega: ${it.subscription?.shipping_address}"
                    }else{
                        requireView().findViewById<TextView>(R.id.tv_description_method).text = "Lugar de entrega: Tienda del comercio"
                    }

                    requireView().findViewById<TextView>(R.id.tv_days).apply {
                        // Only days falls back to an empty string. The other fields may assign
                        // null, which a TextView shows as empty text.
                        text = it.subscription?.days ?: ""
                    }
                    requireView().findViewById<TextView>(R.id.tv_name_method).apply {
                        text = it.subscription?.delivery_method?.name
                    }
                    requireView().findViewById<TextView>(R.id.tv_products).apply {
                        text = it.subscription?.productsStr
                    }
                    requireView().findViewById<TextView>(R.id.tv_interval).apply {
                        text = it.subscription?.interval
                    }

                    // A null isActive counts as inactive, so a subscription of unknown status is
                    // shown as cancelled.
                    if(it.subscription?.isActive==true){
                        requireView().findViewById<Button>(R.id.btn_cancel).apply {
                            isEnabled = true
                            // The listener is replaced on every active SUCCESS emission. Because
                            // the click parameter is named _, `it` inside still refers to that
                            // emission, so the uid used is the latest one.
                            setOnClickListener { _ ->
                                requireActivity().let { ctx ->
                                    MaterialAlertDialogBuilder(ctx)
                                        .setTitle(resources.getString(R.string.btn_cancel_subscription))
                                        .setMessage(resources.getString(R.string.txt_cancel_subscription_confirm))
                                        .setNegativeButton(resources.getString(R.string.btn_cancel)) { dialog, which ->
                                            dialog.dismiss()
                                        }
                                        .setPositiveButton(resources.getString(R.string.btn_confirm)) { dialog, which ->
                                            dialog.dismiss()
                                            // Cancellation runs only after the positive button is
                                            // pressed. A null uid skips the call without any
                                            // message.
                                            it.subscription?.uid?.let { uid -> viewModel?.cancelSubscription(uid) }
                                        }
                                        .show()
                                }
                            }
                        }
                    }else{
                        // A listener attached by an earlier active emission stays set, but
                        // disabling the button stops it from firing.
                        requireView().findViewById<Button>(R.id.btn_cancel).apply {
                            text = "Suscripción Cancelada"
                            isEnabled = false
                        }
                    }

                    requireView().findViewById<TextView>(R.id.tv_price).apply {
                        text = ("Semanal : ${it.subscription?.total}")
                    }
                }
                else -> {

                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_subscriptions_detail, container, false)
    }

    override fun onResume() {
        super.onResume()
        // On first display, onViewCreated has already run and set baseMainViewModel, so this call
        // repeats the toolbar request. After returning to the screen, this call is the one that
        // shows the toolbar again.
        baseMainViewModel?.showToolbar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an attached activity, neither view model is created and nothing is loaded or
        // observed.
        if (activity != null) {
            // The activity scope makes this the same BaseMainViewModel instance the host activity
            // and its other fragments get.
            baseMainViewModel = ViewModelProvider(
                requireActivity(),
                ViewModelLoadFactory(requireActivity())
            ).get(
                    BaseMainViewModel::class.java)
            baseMainViewModel?.showToolbar()

            // The fragment scope keeps this view model, and the loaded subscription, only for as
            // long as this fragment lives.
            viewModel = ViewModelProvider(
                this,
                ViewModelLoadFactory(requireActivity())
            ).get(
                SubscriptionsViewModel::class.java)
            // Loading is requested before observing. LiveData delivers its latest value once the
            // observer becomes active, so a result that arrives early is not lost.
            viewModel?.retrieveSubscription(args.uidSubscription)
            setupUI()
            setupViewModel()
        }
    }

}
