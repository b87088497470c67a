/*
 * Runs a screen of four panels, with two LiveData streams deciding what it shows. A step from the
 * activity-scoped BaseMainViewModel picks which LatamViewModel request to start. The LatamSealed
 * states that LatamViewModel then publishes decide which of the message, terms, data and
 * confirmation panels is visible and what they contain. onViewCreated must assign both view model
 * fields before setupUI and setupViewModel run, because those methods read the nullable fields.
 * The accept button follows check1 through verifyCheck.
 */
package com.evvotec.presentation.client_benefits.latam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.evvotec.R
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.StepLatam
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.base.htmlField

class LatamFragment : RxBaseFragment() {

    /**
     * Scoped to the hosting activity, so the step it emits is shared beyond this fragment; it
     * stays null until onViewCreated assigns it.
     */
    private var baseMainViewModel: BaseMainViewModel? = null
    /**
     * Scoped to this fragment; it publishes the LatamSealed states rendered in setupViewModel.
     */
    private var viewModel: LatamViewModel? = null


    /**
     * Hides the message, data and terms panels so none of them shows before the first state
     * arrives.
     */
    private fun setupUI() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_message)?.visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cl_data)?.visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cl_terms_and_cond)?.visibility = View.GONE
        // Each click on check1 re-evaluates whether the accept button is enabled.
        requireView().findViewById<AppCompatCheckBox>(R.id.check1).setOnClickListener {
            verifyCheck()
        }
        requireView().findViewById<AppCompatCheckBox>(R.id.check2).setOnClickListener {

        }
    }

    private fun setupViewModel() {

        // Observing with viewLifecycleOwner detaches the observer when the view is destroyed. Each
        // of the three handled steps starts exactly one request, and any other step is ignored.
        baseMainViewModel?.stepLatam?.observe(
            viewLifecycleOwner,
            Observer {
                it?.let { step ->
                    when (step) {
                        StepLatam.REGISTER_LATAM -> {
                            viewModel?.subscribeLatam()
                        }
                        StepLatam.TERMS -> {
                            viewModel?.getTerms()
                        }
                        StepLatam.DETAILS -> {
                            viewModel?.getDataLatam()
                        }
                        else -> {
                        }
                    }
                }
            }
        )

        // Every branch except SuccessSubscribeLatam sets the visibility of all four panels, so
        // exactly one panel ends up visible.
        viewModel?.uiMutable?.observe(viewLifecycleOwner, Observer {
            it?.let { sealed ->
                when (sealed) {
                    is LatamSealed.Error -> {
                        // An error reuses the message panel and hides the other three.
                        requireView().findViewById<AppCompatTextView>(R.id.tv_message)?.let { textView ->
                            textView.text = sealed.message ?: "No se ha podido encontrar su solicitud"
                        }
                        requireView().findViewById<ConstraintLayout>(R.id.cl_message)?.visibility =
                            View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_terms_and_cond)?.visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_data)?.visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_suscribe_repsol)?.visibility = View.GONE
                    }
                    is LatamSealed.Loading -> {
                        requireView().findViewById<AppCompatTextView>(R.id.tv_message)?.let { textView ->
                            textView.text = "Cargando..."
                        }
                        requireView().findViewById<ConstraintLayout>(R.id.cl_message)?.visibility =
                            View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_terms_and_cond)?.visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_data)?.visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_suscribe_repsol)?.visibility = View.GONE
                    }
                    is LatamSealed.SuccessSubscribeLatam -> {
                        // After the first subscription the terms are requested next. The checkbox
                        // rows hidden here are shown again when ShowTermsLatam arrives.
                        viewModel?.getTerms()
                        requireView().findViewById<LinearLayout>(R.id.ll_check1).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ll_check2).visibility = View.GONE
                        verifyCheck()
                    }
                    is LatamSealed.SuccessSubscribeRepsol -> {
                        requireView().findViewById<ConstraintLayout>(R.id.cl_message)?.visibility =
                            View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_terms_and_cond)?.visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_data)?.visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_suscribe_repsol)?.visibility = View.VISIBLE

                        // The text after the first ", " is kept and its first letter is
                        // upper-cased, so "Hola, juan perez" becomes "Juan perez". If the message
                        // has no ", ", substringAfter returns the whole message.
                        requireView().findViewById<AppCompatTextView>(R.id.txtNroSocio)?.let { textView ->
                            textView.text = sealed.message.substringAfter(", ").capitalize()
                        }

                        // Each time this state arrives, the click listener is replaced; it moves
                        // on to requesting the data panel.
                        requireView().findViewById<AppCompatButton>(R.id.btnAcceptSuscribeRepsol)?.apply {
                            setOnClickListener {
                                viewModel?.getDataLatam()
                            }
                        }
                    }
                    is LatamSealed.ShowTermsLatam -> {
                        requireView().findViewById<ConstraintLayout>(R.id.cl_message)?.visibility =
                            View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_terms_and_cond)?.visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_data)?.visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_suscribe_repsol)?.visibility = View.GONE
                        // A null term_and_conditions field leaves the terms text empty instead of
                        // passing null to htmlField.
                        requireView().findViewById<AppCompatTextView>(R.id.tv_temrs)?.let { textView ->
                            textView.text = sealed.terms.term_and_conditions?.let {
                                it.htmlField()
                            } ?: ""
                        }
                        requireView().findViewById<LinearLayout>(R.id.ll_check1).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ll_check2).visibility = View.VISIBLE
                        // Called after the rows are shown, so the button reflects check1's current
                        // state rather than an earlier one.
                        verifyCheck()
                        requireView().findViewById<AppCompatButton>(R.id.btn_accept)?.apply {
                            setOnClickListener {
                                if (isEnabled) {
                                    // check2 is optional for the user: its state is passed as the
                                    // argument, and a missing check2 view counts as unchecked.
                                    viewModel?.subscribeRepsol(
                                        requireView().findViewById<AppCompatCheckBox>(R.id.check2)?.isChecked ?: false
                                    )
                                }
                            }
                        }
                    }
                    is LatamSealed.ShowDataLatam -> {
                        requireView().findViewById<ConstraintLayout>(R.id.cl_message)?.visibility =
                            View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_terms_and_cond)?.visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_data)?.visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_suscribe_repsol)?.visibility = View.GONE
                        // Null counts from the data model are shown as "0" rather than left blank.
                        requireView().findViewById<AppCompatTextView>(R.id.tv_total_last_visited)?.let { textView ->
                            textView.text = sealed.data.last_miles ?: "0"
                        }
                        requireView().findViewById<TextView>(R.id.tv_total)?.let { textView ->
                            textView.text = sealed.data.miles ?: "0"
                        }
                    }
                }
            }
        })
    }

    /**
     * The accept button's enabled flag mirrors check1. It is re-evaluated on check1 clicks and in
     * the SuccessSubscribeLatam and ShowTermsLatam branches.
     */
    private fun verifyCheck() {
        requireView().findViewById<AppCompatButton>(R.id.btn_accept).isEnabled =
            requireView().findViewById<AppCompatCheckBox>(R.id.check1).isChecked
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(
        R.layout.rx_fragment_latam,
        container,
        false
    )

    /**
     * The toolbar is requested again on every resume, in addition to the request made in
     * onViewCreated.
     */
    override fun onResume() {
        super.onResume()
        baseMainViewModel?.apply {
            showToolbar()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All setup runs only while an activity is attached. That activity serves as the owner of
        // the shared model and as the argument to every factory.
        activity?.run {

            baseMainViewModel =
                ViewModelProvider(
                    this,
                    ViewModelLoadFactory(this)
                )[BaseMainViewModel::class.java]

            baseMainViewModel?.apply {
                showToolbar()
            }

            // Using this@LatamFragment as owner scopes LatamViewModel to the fragment, while the
            // factory still receives the activity.
            viewModel =
                ViewModelProvider(
                    this@LatamFragment,
                    ViewModelLoadFactory(this)
                )[LatamViewModel::class.java]

            // setupUI comes before setupViewModel so the panels are already hidden when the
            // observers deliver their first values.
            setupUI()
            setupViewModel()
            // Forces the button disabled after setup, whatever check1 currently holds, until the
            // next verifyCheck call.
            requireView().findViewById<AppCompatButton>(R.id.btn_accept).isEnabled = false
        }
    }
}
