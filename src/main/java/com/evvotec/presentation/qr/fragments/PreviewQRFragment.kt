/*
 * Shows a QR payment preview with the store name and amount, then runs the purchase. Arguments
 * carry a QR model and a card as JSON. The pay button asks for a PIN first or registers the
 * purchase directly, and PayQRViewModel's uiMutable stream reports loading, error or success. On
 * success the flow either opens a payment activity for a returned URL or goes straight to the
 * summary screen, passing the details as a JSON list of pairs. transactionCode and transactionDate
 * must be set by a success event before goToSuccessPayment runs.
 */
package com.evvotec.presentation.qr.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.models.Card
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.autoservice.PaymentActivity
import com.evvotec.presentation.autoservice.dialogs.ResultDialog
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.qr.EnterPinSecurityActivity
import com.evvotec.presentation.qr.PayQRViewModel
import com.evvotec.presentation.qr.helper.PayQRResult
import com.evvotec.presentation.qr.helper.QRModel
import com.evvotec.util.toFormatDate

class PreviewQRFragment : RxBaseFragment() {
    private var contentQr: QRModel? = null
    private var card: Card? = null
    private lateinit var viewModel: PayQRViewModel
    /**
     * Set only when a SuccesPurchase event arrives. The lateinit fields are read by
     * goToSuccessPayment, which must not run before that event.
     */
    private lateinit var transactionCode: String
    private lateinit var transactionDate: String

    /**
     * Request codes that tell apart the three sources handled in onActivityResult;
     * CODE_PAYMENT_RESULT is also the error dialog's target request code.
     */
    companion object {
        const val CODE_PAYMENT = 4
        const val CODE_PAYMENT_RESULT = 200
        const val CODE_ENTER_PIN = 100
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.rx_fragment_preview_qr, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val factory = ViewModelLoadFactory(requireContext())
        viewModel = ViewModelProvider(this, factory).get(PayQRViewModel::class.java)
        setupObservers()
        arguments?.apply {
            // Reads the keys "content" and "card". A missing key gives a null string, which Gson
            // turns into null, so the check below closes the activity.
            contentQr = Gson().fromJson(getString("content"), QRModel::class.java)
            card = Gson().fromJson(getString("card"), Card::class.java)

            // setupUI and the purchase calls use !! on both values, so the screen is only set up
            // when both were parsed.
            when {
                contentQr == null || card == null -> requireActivity().finish()
                else -> setupUI()

            }
        } ?: requireActivity().finish()

    }

    private fun setupObservers() {
        // Tied to viewLifecycleOwner, so events stop reaching this view once the view is
        // destroyed.
        viewModel.uiMutable.observe(viewLifecycleOwner, {
            when (it) {
                is PayQRResult.Loading -> {
                    showLoadingDialog(getString(R.string.loader_payment_result))
                }
                is PayQRResult.Error -> {
                    // Turns the buttons back on after the pay click turned them off, so the user
                    // can try again.
                    requireView().findViewById<AppCompatButton>(R.id.payButton).isEnabled = true
                    requireView().findViewById<AppCompatButton>(R.id.cancelButton).isEnabled = true
                    dismissLoadingDialog()
                    // Uses a fixed message when the error carries none.
                    showPaymentError(it.message ?: "¡Algo salió mal con tu pago! No hemos podido procesar tu operación :(")
                }
                is PayQRResult.SuccesPurchase -> {
                    dismissLoadingDialog()
                    transactionCode = it.transaction_code
                    transactionDate = it.created_at

                    // A non-empty URL means the payment is finished in PaymentActivity, which
                    // reports back under CODE_PAYMENT. An empty URL goes straight to the summary.
                    if (it.url.isNotEmpty()){
                        startActivityForResult(
                                Intent(requireContext(), PaymentActivity::class.java).apply {
                                    putExtra("urlPayment", it.url)
                                },
                                CODE_PAYMENT
                        )
                    }else{
                        goToSuccessPayment()
                    }

                }
            }
        })
    }

    private fun setupUI() {
        requireView().findViewById<TextView>(R.id.stationTextview).text = contentQr!!._nameStore
        // Two decimals in the default locale, for example 12.5 becomes "12.50".
        requireView().findViewById<TextView>(R.id.amountTextview).text =
            String.format("%.2f", contentQr!!._amount)

        requireView().findViewById<AppCompatButton>(R.id.payButton).setOnClickListener {
            // When a PIN is set, the purchase waits until EnterPinSecurityActivity returns
            // RESULT_OK under CODE_ENTER_PIN.
            if (viewModel.appHasPinSecurity()) {
                startActivityForResult(
                        Intent(requireContext(), EnterPinSecurityActivity::class.java).apply {
                            putExtra("title", getString(R.string.payment_qr))
                        },
                        CODE_ENTER_PIN
                )
            } else {
                viewModel.registerPurchase(card!!, contentQr!!)
                // Both buttons stay off while the request is pending, so a second purchase can't
                // start. Only the error paths turn them back on.
                requireView().findViewById<AppCompatButton>(R.id.payButton).isEnabled = false
                requireView().findViewById<AppCompatButton>(R.id.cancelButton).isEnabled = false
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.cancelButton).setOnClickListener {
            activity?.finish()
        }
    }


    private fun showPaymentError(message: String) {
        // The dialog targets this fragment, so its outcome returns to onActivityResult under
        // CODE_PAYMENT_RESULT.
        ResultDialog.newInstance(message, ResultDialog.ERROR_CODE).apply {
            setTargetFragment(this@PreviewQRFragment, CODE_PAYMENT_RESULT)
        }.also {
            // Without a fragment manager the dialog is not shown.
            fragmentManager?.let { manager ->
                it.show(manager, "paymentResultDialog")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Any result other than RESULT_OK leaves the purchase unregistered.
            CODE_ENTER_PIN -> if (resultCode == Activity.RESULT_OK) {
                viewModel.registerPurchase(card!!, contentQr!!)
            }
            CODE_PAYMENT -> if (resultCode == Activity.RESULT_OK) {
                goToSuccessPayment()
            } else {
                requireView().findViewById<AppCompatButton>(R.id.payButton).isEnabled = true
                requireView().findViewById<AppCompatButton>(R.id.cancelButton).isEnabled = true
                showPaymentError("¡Oops! Algo salió mal, intentalo nuevamente por favor.")
            }
            // Result code 0, which is Activity.RESULT_CANCELED, ends the flow. Other codes keep
            // the user here.
            CODE_PAYMENT_RESULT -> if (resultCode == 0) {
                openScanQrActivity()
            }
        }
    }


    fun openScanQrActivity() {
        requireActivity().apply {
            // Reports RESULT_OK to whatever started the hosting activity, then closes it.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun goToSuccessPayment(){
        val list = arrayListOf<Pair<String, String>>()
        list.add(Pair("A quién pago", contentQr!!._nameStore))
        // Keeps the last eight characters, so "1234567890123456" becomes "90123456". substring
        // throws if the number is shorter than eight characters.
        list.add(Pair("Tarjeta", card!!.card_number.substring(card!!.card_number.length - 8, card!!.card_number.length)))
        list.add(Pair("N° de operación", transactionCode))
        // The formatted date is split on spaces: the first part is the date and the second the
        // time, so it needs at least one space.
        list.add(Pair("Fecha", transactionDate.toFormatDate().split(" ")[0]))
        list.add(Pair("Hora", transactionDate.toFormatDate().split(" ")[1]))
        list.add(Pair("Total de pago", String.format("%.2f", contentQr!!._amount)))

        // Gson writes each Pair as an object with first and second fields, and the resulting array
        // becomes the resume_payment argument.
        val json = Gson().toJson(list)

        val action = PreviewQRFragmentDirections.actionPreviewQRFragmentToResumePaymentFragment(json)
        findNavController().navigate(action)
    }
}
