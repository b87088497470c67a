/*
 * Shows a mail field and a send button for password recovery. On click it checks connectivity and
 * that the field is not empty, then passes the address to a presenter it creates in onViewCreated.
 * The presenter reports back through setLoadingIndicator, showDialogMessage, setError and
 * successSendMail. isLoading is the flag the presenter reads so that it does not send a second
 * request while one is pending. On success the form is hidden and only the info text stays on
 * screen.
 */
package com.evvotec.view.recovery_password.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import com.bumptech.glide.Glide
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.base.DialogMessage
import com.evvotec.util.Connectivity
import com.evvotec.util.SessionManager
import com.evvotec.view.recovery_password.contract.RecoveryPasswordContract
import com.evvotec.view.recovery_password.presenters.RecoveryPasswordPresenter
import kotlinx.android.synthetic.main.fragment_recovery_password.*

class RecoveryPasswordFragment : BaseFragment(), RecoveryPasswordContract.View {
    private var sessionManager: SessionManager? = null
    private var dialogMessage: DialogMessage? = null

    private var mPresenter: RecoveryPasswordContract.Presenter? = null
    // Set by showLoad and cleared by hideLoad. The presenter reads it through isLoading() and
    // ignores clicks while a request is in flight.
    private var isLoading = false


    override fun isActive(): Boolean {
        return this.isAdded
    }

    override fun isLoading(): Boolean {
        return this.isLoading
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recovery_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(activity as Context)

        // The presenter's init block already calls setPresenter(this), so mPresenter ends up
        // holding this same instance either way.
        mPresenter = RecoveryPasswordPresenter(this, SessionManager(activity as Context))
        dialogMessage = DialogMessage(activity) { }

        initView()

        btn_send.setOnClickListener {
            // Connectivity is checked here and again in the presenter. When offline, the error
            // goes through setError rather than through the dialog.
            if (Connectivity.isConnected(activity as Context)) {
                if (validate()) {
                    hideKeyboard(activity as Activity)
                    mPresenter?.recoveryPassword(activity as Context,et_email.text.toString())
                }
            } else setError("Se presentaron problemas de conectividad, revisar su conexión a internet.")
        }
    }

    private fun validate(): Boolean {
        // Only emptiness is checked, so text made only of spaces passes. Setting the error to an
        // empty string clears a message left by an earlier failed check.
        return if (et_email.text.toString().isEmpty()) {
            input_layout_email.error = "Este campo es obligatorio"
            false
        }else {
            input_layout_email.error = ""
            true
        }
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        var view = activity.currentFocus
        // When nothing has focus, a new unattached View stands in, so hideSoftInputFromWindow
        // still has a view to read a window token from.
        if (view == null) view = View(activity)
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun setError(msg: String) {
        (activity as BaseActivity).showMessageError(msg)
    }

    override fun setLoadingIndicator(visible: Boolean) {
        if (visible) showLoad()
        else hideLoad()
    }

    override fun showDialogMessage(msg: String) {
        // Falls back to the activity's error message when the dialog has not been created yet, for
        // example before onViewCreated runs.
        if (dialogMessage!=null) {
            dialogMessage?.setData(msg, false)
            dialogMessage?.show()
        } else setError(msg)
    }

    override fun showLoad() {
        isLoading = true
        // The button label serves as the only loading indicator, and hideLoad restores the
        // original text.
        btn_send.text = "Enviando Mail..."
    }

    override fun hideLoad() {
        btn_send.text = "ENVIAR"
        isLoading = false
    }

    override fun successSendMail(mail: String) {
       btn_send.visibility=View.GONE
        input_layout_email.visibility=View.GONE
        tv_info.text="Acabamos de enviarle un mail a: $mail, con los pasos para recuperar su contraseña"
    }

    // Closes the dialog before super tears down the view, then clears Glide's memory cache through
    // the host activity.
    override fun onDestroyView() {
        dialogMessage?.hide()
        dialogMessage?.dismiss()
        super.onDestroyView()
        Glide.get(activity as Context).clearMemory()
    }


    override fun setPresenter(presenter: RecoveryPasswordContract.Presenter) {
        mPresenter = presenter
    }

    companion object {
        /**
         * The arguments are an empty Bundle, and the fragment never reads any of them.
         */
        fun newInstance(): RecoveryPasswordFragment = RecoveryPasswordFragment().apply {
            arguments = Bundle()
        }
    }
}
