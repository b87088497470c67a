/*
 * Shows a sale summary for one transaction that arrives as a JSON string navigation argument.
 * onViewCreated first adapts to the host activity. Under BaseMainActivity it sets the toolbar
 * state through the activity-scoped BaseMainViewModel and shows btn_next. Under PayQRActivity it
 * sets the toolbar directly and hides that button. setupUI then parses the JSON into a
 * Transaction, fills each label, hides rows whose data is absent, and wires the two buttons to
 * navigate through TransactionDetailFragmentDirections.
 */
package com.evvotec.presentation.transaction

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.models.Transaction
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ToolbarStateSealed
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.qr.PayQRActivity

class TransactionDetailFragment : RxBaseFragment() {

    /**
     * Read lazily from the fragment's arguments; the transaction field is required, so reading it
     * throws when the fragment was opened without it (see fromBundle).
     */
    private val args: TransactionDetailFragmentArgs by navArgs<TransactionDetailFragmentArgs>()

    /**
     * Stays null unless the host is BaseMainActivity; it is fetched with the activity as owner, so
     * it is the same instance as for anything else using that activity and factory.
     */
    private var baseMainViewModel: BaseMainViewModel? = null
    private val title = "Resumen de venta"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_transaction_detail, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The two host branches exclude each other. Any other host gets no toolbar change and
        // leaves btn_next at its layout visibility, but setupUI still runs.
        activity?.let { activity ->
            if (activity is BaseMainActivity) {
                val viewModelFactory = ViewModelLoadFactory(activity)
                baseMainViewModel = ViewModelProvider(
                    activity,
                    viewModelFactory
                )[BaseMainViewModel::class.java]

                baseMainViewModel?.setToolbarState(
                    ToolbarStateSealed.TextCollapsed(title)
                )

                // requireView is valid here because onViewCreated runs after onCreateView has
                // returned the inflated view.
                requireView().findViewById<AppCompatButton>(R.id.btn_next).visibility =
                    View.VISIBLE
            } else if (activity is PayQRActivity) {
                activity.setupToolbar(title)
                requireView().findViewById<AppCompatButton>(R.id.btn_next).visibility = View.GONE
            }

        }
        setupUI()
    }

    private fun setupUI() {
        // A malformed JSON string makes Gson throw here; every field below is read through safe
        // calls because any nested part may be null.
        val transaction = Gson().fromJson(args.transaction, Transaction::class.java)

        requireView().findViewById<AppCompatTextView>(R.id.txt_station)?.let {
            it.text = transaction.place?.name.orEmpty()
        }
        requireView().findViewById<AppCompatTextView>(R.id.txt_lado_surtidor)?.let {
            it.text = transaction.response_data?.station?.suply.orEmpty()
        }

        // Same value as the label above: when it is null or empty the whole supply row is hidden,
        // not just the text.
        if (transaction.response_data?.station?.suply.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_supply)?.visibility = View.GONE
        }

        val orderTransaction = transaction.webhook_data
        // Product names come from webhook_data when it has articles, otherwise from response_data;
        // if both are missing the label becomes empty.
        if (orderTransaction?.articles != null) {
            requireView().findViewById<AppCompatTextView>(R.id.txt_combustible)
                ?.let {
                    it.text = orderTransaction.productsNames
                }
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.txt_combustible)?.let {
                it.text = transaction.response_data?.getProductsNames().orEmpty()
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.txt_importe_igv)?.let {
            // With no invoice or amount the literal fallback is used, so the label reads "S/ 0.0".
            it.text = "S/ ${orderTransaction?.invoice?.total_amount ?: "0.0"}"
        }

        // The discount line is shown only when total_discount is present and not equal to the
        // string "0.0"; a missing invoice or discount falls back to "0.0" and hides it.
        if ((orderTransaction?.invoice?.total_discount ?: "0.0") != "0.0") {
            requireView().findViewById<AppCompatTextView>(R.id.txt_discount)?.let {
                it.visibility = View.VISIBLE
                // The discount value is inserted into the text_promocard_resume string resource.
                it.text = String.format(
                    getString(
                        R.string.text_promocard_resume,
                        orderTransaction?.invoice?.total_discount
                    )
                )
            }
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.txt_discount)?.let {
                it.visibility = View.GONE
            }
        }
        // A quantity such as 5.2 is shown as "5.2 Galones"; without a quantity the whole gallons
        // row is hidden.
        if (transaction.response_data?.article?.quantity != null) {
            requireView().findViewById<AppCompatTextView>(R.id.txt_cantidad)?.let {
                it.text = "${transaction.response_data?.article?.quantity} Galones"
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_detail_galones)?.visibility = View.GONE
        }
        // Only invoice_type BILL gets bill labels, with the document kind chosen between
        // NATIONAL_ID (dni_desc) and any other value (carnet_ext_desc). Every other type,
        // including a missing invoice, gets the invoice, ruc and social_business labels.
        if (orderTransaction?.invoice?.invoice_type == "BILL") {
            requireView().findViewById<AppCompatTextView>(R.id.txt_tipo_comprobante).let {
                it?.text = getString(R.string.bill)
            }
            if (orderTransaction?.invoice?.document_type == "NATIONAL_ID") {
                requireView().findViewById<AppCompatTextView>(R.id.txt_desc_doc_type).let {
                    it?.text = getString(R.string.dni_desc)
                }
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.txt_desc_doc_type).let {
                    it?.text = getString(R.string.carnet_ext_desc)
                }
            }
            requireView().findViewById<AppCompatTextView>(R.id.txt_desc_client).let {
                it?.text = getString(R.string.client)
            }
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.txt_tipo_comprobante)?.let {
                it.text = getString(R.string.invoice)
            }

            requireView().findViewById<AppCompatTextView>(R.id.txt_desc_doc_type)?.let {
                it.text = getString(R.string.ruc)
            }

            requireView().findViewById<AppCompatTextView>(R.id.txt_desc_client)?.let {
                it.text = getString(R.string.social_business)
            }
        }
        // Document number and customer name fall back to empty text when absent.
        requireView().findViewById<AppCompatTextView>(R.id.txt_document_number)?.let {
            it.text = orderTransaction?.invoice?.document_number ?: ""
        }
        requireView().findViewById<AppCompatTextView>(R.id.txt_client_name)?.let {
            it.text = orderTransaction?.invoice?.customer_name?.toString().orEmpty()
        }
        // The plate row is made visible only when a plate exists; otherwise the run block hides
        // it.
        transaction.response_data?.client?.plate?.let {
            requireView().findViewById<LinearLayout>(R.id.ll_plate).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.txt_placa)?.text =
                transaction.response_data?.client?.plate ?: ""
        } ?: run {
            requireView().findViewById<LinearLayout>(R.id.ll_plate).visibility = View.GONE
        }

        // This listener is set even when the button was hidden under PayQRActivity; a click logs
        // an analytics event and then goes to the home destination.
        requireView().findViewById<AppCompatButton>(R.id.btn_next).setOnClickListener {
            firebaseLogEvent("CLICK_SEE_VOUCHER", "autoservice")
            val action =
                TransactionDetailFragmentDirections.actionTransactionDetailFragmentToHomeFragment()
            findNavController().navigate(action)
        }


        // The receipt button only works with an invoice URL, which is passed to the voucher
        // destination; without one the button is hidden.
        orderTransaction?.invoice_url?.let { url ->
            requireView().findViewById<AppCompatButton>(R.id.btn_see_receipt)
                .setOnClickListener {
                    val action =
                        TransactionDetailFragmentDirections.actionTransactionDetailFragmentToVoucherFragment(
                            url
                        )
                    findNavController().navigate(action)
                }
        } ?: run {
            requireView().findViewById<AppCompatButton>(R.id.btn_see_receipt).visibility =
                View.GONE
        }
    }

}
