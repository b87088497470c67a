/*
 * Shows the payment-method menu screen: once the view exists it takes the activity-scoped
 * BaseMainViewModel, sets a collapsed toolbar title and then builds the list. The adapter is
 * filled from PaymentMethodsUtility.getMenu(), and the whole flow runs through one click listener.
 * A click on a PAY_QR item reads the current user from the shared view model, reports the click
 * with that user's email and opens CardsActivity, marked as coming from the QR payment path. The
 * click listener reads baseMainViewModel, which onViewCreated assigns before it calls setupUI.
 */
package com.evvotec.presentation.payments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ToolbarStateSealed
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.autoservice.card.CardsActivity
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.home.adapters.ItemMenuAdapter
import com.evvotec.presentation.home.helper.ItemType

class PaymentMethodsFragment : RxBaseFragment() {
    private lateinit var baseMainViewModel: BaseMainViewModel
    private lateinit var menuAdapter: ItemMenuAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_payment_methods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let { activity ->
            val viewModelFactory = ViewModelLoadFactory(activity)
            // Passing the activity as owner gives this fragment the same view model instance that
            // other fragments of that activity get.
            baseMainViewModel = ViewModelProvider(activity, viewModelFactory)
                .get(BaseMainViewModel::class.java)
            baseMainViewModel.setToolbarState(ToolbarStateSealed.TextCollapsed("Medio de Pago"))
        }
        setupUI()
    }

    private fun setupUI() {
        menuAdapter = ItemMenuAdapter(PaymentMethodsUtility.getMenu()).apply {
            setOnItemClickListener {
                val userStatus = baseMainViewModel.user.value
                // Falls back to "no_user" when there is no user value, no user or no email.
                val email = userStatus?.user?.email ?: "no_user"

                // Only PAY_QR items act on a click; every other item type is ignored.
                when (it.type) {
                    ItemType.PAY_QR -> {
                        firebaseLogEvent("CLICK_PAYMENT_METHODS", "menu", email)
                        val intent = Intent(context, CardsActivity::class.java)
                        // The "from" extra tells CardsActivity that it was opened from this menu
                        // with the value "pago_qr".
                        intent.putExtra("from", "pago_qr")
                        startActivity(intent)
                    }
                    else -> {}
                }
            }
        }

        // requireView() holds here because setupUI runs from onViewCreated; the safe call skips
        // setup if the RecyclerView id is not in the layout.
        requireView().findViewById<RecyclerView>(R.id.paymentMethodsRecyclerview)?.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = menuAdapter
            setHasFixedSize(true)
        }
    }
}
