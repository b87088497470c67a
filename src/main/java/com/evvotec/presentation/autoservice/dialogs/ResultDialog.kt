/*
 * Shows a full-screen payment result dialog that the user cannot cancel and, on success, leads
 * into a chain of follow-up dialogs. newInstance packs the message, type and button text into
 * arguments. onViewCreated reads them to pick the title, icon and button label. On success the
 * button opens IndicationsDialog with this fragment as its target. That dialog's RESULT_OK comes
 * back through onActivityResult and opens InfoActionDialog, whose RESULT_OK is then passed on to
 * this dialog's own target before it dismisses. On failure the button either reopens QR scanning
 * in CardsActivity or reports RESULT_CANCELED to the target, then dismisses.
 */
package com.evvotec.presentation.autoservice.dialogs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.evvotec.R
import com.evvotec.presentation.autoservice.card.CardsActivity
import com.evvotec.presentation.base.RxDialogFragment

class ResultDialog : RxDialogFragment() {

    /**
     * Filled from the arguments in onViewCreated and shown as the title only in the non-success
     * branch.
     */
    var result = ""

    /**
     * Compared against SUCCESS_CODE; any other value, including the 0 that getInt returns when the
     * key is missing, takes the failure branch.
     */
    var type: Int = 1
    var buttonText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog)
        // Back presses and outside taps are ignored, so the button handler in setupUI is the only
        // way out.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_dialog_fragment_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        result = arguments!!.getString(EXTRA_MESSAGE, "¡Bien! Tu pago ha sido confirmado :)")
        type = arguments!!.getInt(EXTRA_TYPE)
        buttonText = arguments!!.getString(EXTRA_BUTTON_TEXT, "")

        if (type == SUCCESS_CODE) {
            requireView().findViewById<AppCompatTextView>(R.id.txt_title).text =
                "¡Bien! Tu pago ha sido confirmado :)"

            requireView().findViewById<AppCompatImageView>(R.id.im_icon)?.apply {
                setImageResource(R.drawable.ic_pay_success)
            }

            requireView().findViewById<AppCompatButton>(R.id.btn_next)?.apply {
                text = getString(R.string.continue_order)
            }
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.txt_title).text = result

            requireView().findViewById<AppCompatImageView>(R.id.im_icon)?.apply {
                setImageResource(R.drawable.ic_pay_failure)
            }

            requireView().findViewById<AppCompatButton>(R.id.btn_next)?.apply {
                // An empty buttonText, which newInstance stores by default, falls back to the
                // back_order string.
                text = if (buttonText.isEmpty()) getString(R.string.back_order)
                else buttonText
            }
        }

        setupUI()
    }

    /**
     * Request codes that onActivityResult uses to tell which child dialog answered: 0 for
     * IndicationsDialog and 1 for InfoActionDialog.
     */
    var CODE_INDICATIONS = 0
        private set
    val CODE_INFO_ABASTECIMIENTO = 1

    private fun setupUI() {
        requireView().findViewById<AppCompatButton>(R.id.btn_next).setOnClickListener {
            if (type == SUCCESS_CODE) {
                firebaseLogEvent(
                    name = "CLICK_INDICATION_AUTOSERVICE",
                    param = "autoservice"
                )

                val indicationsDialog = IndicationsDialog.newInstance()
                // Setting this fragment as the target sends the child's result into
                // onActivityResult below, while this dialog stays open underneath.
                indicationsDialog.setTargetFragment(this, CODE_INDICATIONS)
                indicationsDialog.show(parentFragmentManager, "IndicationsDialog")
            } else {
                if (activity is CardsActivity) {
                    (activity as CardsActivity).openScanQRActivity()
                } else {
                    targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, null)
                }
                // Only the failure branch dismisses here; on success, dismissal waits until the
                // supplying flow reports back.
                dismiss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == CODE_INDICATIONS) {
            // Any other result code from a child dialog is ignored and leaves this dialog showing.
            if (resultCode == Activity.RESULT_OK) {
                firebaseLogEvent(
                    name = "SHOW_SUPPLYING",
                    param = "autoservice"
                )

                val infoActionDialog =
                    InfoActionDialog.newInstance(
                        title = "¡Ya puedes iniciar el abastecimiento!",
                        subtitle = "Por tu seguridad, recuerda que no debes usar el celular mientras cargas combustible.",
                        0,
                        txtButton = "Terminé con el Abastecimiento"
                    )
                infoActionDialog.setTargetFragment(this, CODE_INFO_ABASTECIMIENTO)
                infoActionDialog.show(parentFragmentManager, "InfoActionDialog")
            }
        } else if (requestCode == CODE_INFO_ABASTECIMIENTO) {
            if (resultCode == Activity.RESULT_OK) {
                firebaseLogEvent(
                    name = "CLICK_FINISH_SUPPLYING",
                    param = "autoservice"
                )

                // Result code 2 tells the target that supplying has finished
                targetFragment?.onActivityResult(targetRequestCode, 2, null)
                dismiss()
            }
        }
    }

    companion object {
        const val SUCCESS_CODE = 1
        const val ERROR_CODE = 2
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_TYPE = "type"
        const val EXTRA_BUTTON_TEXT = "button_text"

        /**
         * message and buttonText default to empty strings, while type is required; for example,
         * newInstance(type = SUCCESS_CODE) gives the success layout with its fixed title.
         */
        fun newInstance(message: String = "", type : Int, buttonText: String = "") = ResultDialog().apply {
            arguments = Bundle().apply {
                putString(EXTRA_MESSAGE, message)
                putInt(EXTRA_TYPE, type)
                putString(EXTRA_BUTTON_TEXT, buttonText)
            }
        }
    }
}
