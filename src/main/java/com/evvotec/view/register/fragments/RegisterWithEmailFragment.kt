/*
 * Email registration form. It checks the terms box and the email field, then passes the email to
 * the presenter together with the document number and type from its arguments. showLoad and
 * hideLoad disable and re-enable the input, change the button label and set the isLoading flag
 * that the presenter reads through isLoading(). When registration succeeds, successRegister opens
 * the main activity on a cleared task and finishes the host.
 */
package com.evvotec.view.register.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.util.PresenterUtils
import com.evvotec.util.SessionManager
import com.evvotec.util.Validate
import com.evvotec.view.common.WebActivity
import com.evvotec.view.register.contracts.RegisterContract

class RegisterWithEmailFragment : BaseFragment(), RegisterContract.View {

    /**
     * Set through setPresenter.
     */
    internal var mPresenter: RegisterContract.Presenter? = null

    internal var session_manager: SessionManager? = null
    internal var dni : String? = ""
    internal var document : String? = ""


    private var isLoading = false
    override fun hideLoad() {
        requireView().findViewById<EditText>(R.id.et_email).isEnabled = true
        isLoading = false
        requireView().findViewById<Button>(R.id.btn_update).text = "Registrar"
    }

    /**
     * The fragment counts as active only while it is attached to an activity.
     */
    override fun isActive(): Boolean = isAdded

    override fun isLoading(): Boolean = isLoading

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These keys are the ones newInstance writes.
        this.dni = arguments?.getString("document_number")
        this.document = arguments?.getString("document_type")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_close, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_auth_update_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        session_manager = SessionManager(activity!!)


        // Asks PresenterUtils for a presenter only when setPresenter has not already given one.
        if (mPresenter == null) {
            PresenterUtils.setRegisterPresenter(activity, this)
        }

        initView()

        // The terms link opens WebActivity with an empty title and a fixed URL.
        requireView().findViewById<TextView>(R.id.tv_terms).setOnClickListener {
            val web_intent = Intent(activity!!, WebActivity::class.java)
            web_intent.putExtra("title", "")
            web_intent.putExtra("url", "https://app.example/terms")
            startActivity(web_intent)
        }

        requireView().findViewById<Button>(R.id.btn_update).setOnClickListener {
            validate()
        }



    }

    /**
     * Assumes the host is a BaseActivity; the cast throws otherwise.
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
        isLoading = true
        requireView().findViewById<EditText>(R.id.et_email).isEnabled = false
        requireView().findViewById<Button>(R.id.btn_update).text = "Registrando..."

    }

    override fun successRegister() {
        val mainIntent = Intent(activity, BaseMainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK, followed by finish, stops back navigation from
        // returning to this registration screen or any earlier screen in the task.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(mainIntent)
        activity?.finish()
    }

    override fun setPresenter(presenter: RegisterContract.Presenter?) {
        mPresenter = presenter    }

    /**
     * Both checks always run, so all errors appear at once: an unchecked box plus a blank email
     * shows two messages and sends nothing.
     */
    private fun validate() {
        var cancel = false

        if (!requireView().findViewById<CheckBox>(R.id.cb_terms).isChecked) {
            cancel = true
            requireView().findViewById<TextView>(R.id.tv_error_terms).text = "Debe aceptar los t\u00e9rminos y condiciones"
        } else {
            requireView().findViewById<TextView>(R.id.tv_error_terms).text = ""
        }

        // The trim counts an email made only of spaces as empty.
        if (requireView().findViewById<EditText>(R.id.et_email).text.toString().trim { it <= ' ' }.isEmpty()) {
            cancel = true
            requireView().findViewById<TextInputLayout>(R.id.input_layout_email).error = "Este campo es obligatorio"
        } else if (!Validate.isValidEmailAddress(requireView().findViewById<EditText>(R.id.et_email).text.toString())) {
            cancel = true
            requireView().findViewById<TextInputLayout>(R.id.input_layout_email).error = "Email no válido"
        } else {
            requireView().findViewById<TextInputLayout>(R.id.input_layout_email).error = ""
        }

        // The request goes out only when both checks pass, and nothing happens if there is no
        // presenter.
        if (!cancel) {
            hideKeyboard()

            // A null dni or document type is sent as an empty string.
            mPresenter?.register(context!!, this.dni ?: "", requireView().findViewById<EditText>(R.id.et_email).text.toString(), this.document ?: "")
        }

    }

    companion object {

        /**
         * Stores the document number and type under the argument keys that onCreate reads back.
         */
        fun newInstance(dni : String, document_type: String): RegisterWithEmailFragment {
            val fragmentUpdate = RegisterWithEmailFragment()
            val args = Bundle()
            args.putString("document_number", dni)
            args.putString("document_type", document_type)
            fragmentUpdate.setArguments(args)
            return fragmentUpdate
        }
    }


}
