/*
 * Collects the recipient's document, name and email for transferring an offer and passes them to
 * the transfer presenter. The offer arrives as a JSON string argument and is parsed into a
 * ProgramPromotion in onCreate; only its uid is sent. onViewCreated gets a presenter from
 * PresenterUtils if setPresenter has not supplied one, then wires up the document-type dialog and
 * the send button. sendData validates the fields before calling transferOffer. The
 * presenter-facing callbacks change the send button label, show errors through the host activity,
 * and finish the activity with RESULT_OK when the transfer succeeds.
 */
package com.evvotec.view.transfer.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.ProgramPromotion
import com.evvotec.util.PresenterUtils
import com.evvotec.util.Validate
import com.evvotec.view.transfer.contracts.TransferContract

class TransferFormFragment : BaseFragment(), TransferContract.View {

    /**
     * Set by showLoad and hideLoad and reported through isLoading.
     */
    private var isLoadingView = false
    /**
     * This is the document-type code sent as document_type. It stays NATIONAL_ID until the user
     * picks another type in the dialog.
     */
    private var document = "NATIONAL_ID"
    private var programPromotion: ProgramPromotion? = null
    internal var mPresenter: TransferContract.Presenter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance stores a String, so getString reads it back. A missing or empty argument
        // leaves programPromotion null, and the offer id sent later is then an empty string.
        val data_program = arguments?.getString("offer", "") ?: ""
        if (data_program.isNotEmpty()) {
            programPromotion = Gson().fromJson(data_program, ProgramPromotion::class.java)
        }
    }

    companion object {
        var RESULT_FORM = 5588

        /**
         * tag_dto is the offer's JSON text, which is stored under "offer" and parsed in onCreate.
         */
        fun newInstance(tag_dto: String): TransferFormFragment {
            val fg = TransferFormFragment()
            val b = Bundle()
            b.putSerializable("offer", tag_dto)
            fg.arguments = b
            return fg
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_transfer_form, container, false)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A presenter is requested only once per fragment instance. If the view is recreated, the
        // existing presenter is kept.
        if (mPresenter == null) {
            PresenterUtils.setTransferPresenter(activity, this)
        }

        requireView().findViewById<CardView>(R.id.cv_select_type).setOnClickListener {
            showDialogDocumentType()
        }

        requireView().findViewById<EditText>(R.id.et_document_number).setSingleLine()
        // Pressing Done on the last field clicks send, so the keyboard and the button share one
        // validation path. Returning false leaves the event unconsumed.
        requireView().findViewById<EditText>(R.id.et_repeat_email).setOnEditorActionListener  { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                requireView().findViewById<Button>(R.id.btn_send).performClick()
            }
            false
        }

        requireView().findViewById<Button>(R.id.btn_send).setOnClickListener {
            sendData()
        }
    }

    private fun sendData(){
        val document_number = requireView().findViewById<EditText>(R.id.et_document_number).text.toString()
        val first_name = requireView().findViewById<EditText>(R.id.et_first_name).text.toString()
        val last_name = requireView().findViewById<EditText>(R.id.et_last_name).text.toString()
        val email = requireView().findViewById<EditText>(R.id.et_email).text.toString()
        val repeat_email = requireView().findViewById<EditText>(R.id.et_repeat_email).text.toString()

        // Every check runs even after one fails, so all fields show their messages at once. Each
        // passing field overwrites its earlier message.
        var isValid = true

        if (email == repeat_email){
            if (Validate.isValidEmailAddress(email)){
                requireView().findViewById<TextInputLayout>(R.id.til_email).setError("")
            }else{
                requireView().findViewById<TextInputLayout>(R.id.til_email).setError("Ingresar un mail válido")
                isValid = false
            }

            if (Validate.isValidEmailAddress(repeat_email)){
                requireView().findViewById<TextInputLayout>(R.id.til_repeat_email).setError("")
            }else{
                requireView().findViewById<TextInputLayout>(R.id.til_repeat_email).setError("Ingresar un mail válido")
                isValid = false
            }
        }else{
            requireView().findViewById<TextInputLayout>(R.id.til_email).setError("Los correo electronicos no coinciden")
            requireView().findViewById<TextInputLayout>(R.id.til_repeat_email).setError("Los correo electronicos no coinciden")
            isValid = false
        }

        if (first_name.isNotEmpty()){
            requireView().findViewById<TextInputLayout>(R.id.til_first_name).setError("")
        }else{
            requireView().findViewById<TextInputLayout>(R.id.til_first_name).setError("Este campo no puede estar vacío")
            isValid = false
        }

        if (last_name.isNotEmpty()){
            requireView().findViewById<TextInputLayout>(R.id.til_last_name).setError("")
        }else{
            requireView().findViewById<TextInputLayout>(R.id.til_last_name).setError("Este campo no puede estar vacío")
            isValid = false
        }

        if (document_number.isNotEmpty()){
            requireView().findViewById<EditText>(R.id.et_document_number).setError(null)
        }else{
            requireView().findViewById<EditText>(R.id.et_document_number).setError("Este campo no puede estar vacío")
            isValid = false
        }

        // The request is sent only when all checks pass and a presenter is set. Otherwise nothing
        // happens beyond the field messages.
        if (isValid){
            mPresenter?.let {
                it.transferOffer(requireActivity(),document, document_number, email, first_name, last_name, programPromotion?.uid ?: "")
            }

        }
    }


    private fun showDialogDocumentType() {
        // The code is chosen by position in type_docs: 0 is NATIONAL_ID, 1 FOREIGNER_ID, 2
        // PASSPORT, 3 TAX_ID and 4 OTHER. Any higher index updates the label but keeps the
        // previous code, so the array order must match these branches.
        val types = resources.getStringArray(R.array.type_docs)
        val builder = AlertDialog.Builder(activity)
        builder.setItems(R.array.type_docs) { dialog, which ->
            requireView().findViewById<TextView>(R.id.tv_document_type).setText(types[which]?.toString())
            when (which) {
                0 -> {
                    document = "NATIONAL_ID"
                }
                1 -> {
                    document = "FOREIGNER_ID"
                }
                2 -> {
                    document = "PASSPORT"
                }
                3 -> {
                    document = "TAX_ID"
                }
                4 -> {
                    document = "OTHER"
                }
            }
            dialog.dismiss()
        }
        builder.show()
    }

    /**
     * This restores the send button label and clears the loading flag. The null check covers calls
     * that arrive after the view has been destroyed.
     */
    override fun hideLoad() {
        isLoadingView = false
        val btn_send = view?.findViewById<Button>(R.id.btn_send)
        if (btn_send != null) {
            btn_send.setText("Transferir")
        }
    }

    /**
     * Reports whether the fragment is still attached to an activity.
     */
    override fun isActive(): Boolean {
        return isAdded
    }

    override fun isLoading(): Boolean {
        return isLoadingView
    }

    /**
     * The host must be a BaseActivity, or the cast throws. The message is then shown through that
     * activity's showMessageError.
     */
    override fun setError(msg: String) {
        (activity as BaseActivity).showMessageError(msg)
    }

    override fun setLoadingIndicator(visible: Boolean) {
        if (visible) {
            showLoad()
        } else {
            hideLoad()
        }
    }

    override fun showLoad() {
        isLoadingView = true
        val btn_send = view?.findViewById<Button>(R.id.btn_send)
        if (btn_send != null) {
            btn_send.setText("Transfiriendo...")
        }
    }


    /**
     * The intent carries no data, so only the RESULT_OK code reaches the caller before the host
     * activity closes.
     */
    override fun successOperation() {
        val data = Intent()
        activity?.setResult(Activity.RESULT_OK, data)
        activity?.finish()
    }

    override fun setPresenter(presenter: TransferContract.Presenter) {
        mPresenter = presenter
    }
}
