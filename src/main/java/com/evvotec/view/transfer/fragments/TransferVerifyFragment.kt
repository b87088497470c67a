/*
 * Collects an identity document number for an offer passed in as JSON, checks its format locally,
 * and asks the transfer presenter to verify it on the server. The presenter drives the progress
 * dialog through setLoadingIndicator and then calls either successOperation or setError. On
 * success the fragment opens TransferFormActivity with the offer and the number. When that form
 * returns RESULT_OK, this fragment passes RESULT_OK to its own host and finishes it. The offer
 * JSON is parsed in onCreate, and successOperation turns offer_dto back into JSON.
 */
package com.evvotec.view.transfer.fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.Offer_DTO
import com.evvotec.util.PresenterUtils
import com.evvotec.util.SessionManager
import com.evvotec.util.Validate
import com.evvotec.view.transfer.activities.TransferFormActivity
import com.evvotec.view.transfer.contracts.TransferContract

class TransferVerifyFragment : BaseFragment(), TransferContract.View  {
    companion object {
        var RESULT_VERIFY: Int = 5589
        /**
         * Stores the offer JSON text under "offer". onCreate reads the same key back with
         * getString, so a null or empty value leaves offer_dto null.
         */
        fun newInstance(tag_dto: String?): TransferVerifyFragment {
            val fragment = TransferVerifyFragment()
            val bundle = Bundle()
            bundle.putSerializable("offer", tag_dto)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    /**
     * Filled by setPresenter, which TransferPresenter's init calls on the view it is constructed
     * with.
     */
    var mPresenter: TransferContract.Presenter? = null
    var session_manager: SessionManager? = null
    private var dialog: ProgressDialog? = null
    /**
     * Mirrors whether the progress dialog is showing; only showLoad and hideLoad change it.
     */
    var isLoadingView = false
    var offer_dto: Offer_DTO? = null

    /* Fragment Lifecycle */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_transfer_verify, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A presenter is only requested when none has been set yet, so one that is already
        // attached is kept.
        if (mPresenter == null) PresenterUtils.setTransferPresenter(activity, this)
        session_manager = SessionManager(activity as Context)

        // The dialog is built here, so before the view exists showLoad and hideLoad find dialog
        // null and do nothing to the screen.
        dialog = ProgressDialog(context).apply {
            isIndeterminate = true
        }
        dialog?.setMessage("Enviando información...")
        dialog?.setCancelable(false)
        dialog?.setIndeterminateDrawable(resources.getDrawable(R.drawable.circle_progress))

        var btn_send = view.findViewById<Button>(R.id.btn_send)
        btn_send?.setOnClickListener {
            var et_dni = view.findViewById<EditText>(R.id.et_dni)
            var dni = et_dni?.text.toString()
            // Only a number that passes Validate.isValidateDNI is sent to the server; anything
            // else gets the format error on the field instead.
            if (Validate.isValidateDNI(dni)) {
                var til_content = view.findViewById<TextInputLayout>(R.id.til_content)
                // An empty string clears the error left by an earlier failed attempt.
                til_content?.setError("")
                mPresenter?.verifyDni(activity as Context, dni)
            } else {
                var til_content = view.findViewById<TextInputLayout>(R.id.til_content)
                til_content?.setError("El documento de identidad no tiene el formato correcto")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        session_manager = SessionManager(activity as Context)
        // Missing arguments give a null tag, which is treated like an empty one, so nothing is
        // parsed and offer_dto stays null.
        var tag = arguments?.getString("offer", "")
        if ((tag ?: "").isNotEmpty()) {
            var gson = Gson()
            offer_dto = gson.fromJson(tag, Offer_DTO::class.java)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results from the form are ignored, and the host activity stays open.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when(requestCode) {
            // When the form succeeds, this screen's host also reports RESULT_OK to whoever started
            // it and closes, so both screens leave together.
            TransferFormFragment.Companion.RESULT_FORM-> run {
                val returnIntent = Intent()
                getActivity()?.setResult(Activity.RESULT_OK, returnIntent)
                getActivity()?.finish()
            }
        }
    }


    /* Contract View */
    override fun successOperation() {
        // The number is read again from the field rather than kept from the click, so it is
        // whatever the field holds when the server answers.
        var et_dni = view?.findViewById<EditText>(R.id.et_dni)
        var dni = et_dni?.text.toString()
        val exchange = Intent(activity, TransferFormActivity::class.java)
        // offer_dto is turned back into JSON for the form; a null offer becomes the text null.
        exchange.putExtra("offer", Gson().toJson(offer_dto))
        exchange.putExtra("document_number", dni)
        startActivityForResult(exchange, TransferFormFragment.Companion.RESULT_FORM)
    }

    override fun isLoading(): Boolean {
        return isLoadingView
    }

    override fun setLoadingIndicator(visible: Boolean) {
        if (visible)
            showLoad()
        else
            hideLoad()
    }

    override fun setError(msg: String) {
        // The host must be a BaseActivity or null, because the cast throws for any other activity
        // type.
        val this_activity = activity as BaseActivity?
        this_activity?.showMessageError(msg)
    }

    override fun hideLoad() {
        dialog?.dismiss()
        isLoadingView = false
    }

    /**
     * The presenter checks this before touching the view, so answers that arrive after the
     * fragment is removed are dropped.
     */
    override fun isActive(): Boolean {
        return isAdded
    }

    override fun setPresenter(presenter: TransferContract.Presenter) {
        mPresenter = presenter
    }

    override fun showLoad() {
        dialog?.show()
        isLoadingView = true
    }
}
