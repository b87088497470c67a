/*
 * Shows the landing login screen and turns the user's email, password or Facebook sign-in into
 * calls on LoginViewModel. The results come back as LiveData that the two observer fields and an
 * inline observer apply to the views. The App value decides which login buttons are shown. Login
 * state decides when inputs are disabled, when to navigate on, and which field errors to show. The
 * buttons are disabled when a request starts, and each later outcome re-enables them.
 */
package com.evvotec.presentation.auth.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.material.snackbar.Snackbar
import com.evvotec.R
import com.evvotec.data.handlers.ErrorLogin
import com.evvotec.models.App
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.LoginType
import com.evvotec.presentation.base.RxBaseFragment
import kotlinx.android.synthetic.main.rx_fragment_landing.*

class LandingFragment : RxBaseFragment() {

    // Obtained with the activity as owner, so the toolbar state is shared with the host activity
    // rather than this fragment.
    private var baseMainViewModel: BaseMainViewModel? = null

    private lateinit var viewModel: LoginViewModel
    // Created only when the App allows Facebook login; stays null otherwise, so onActivityResult
    // then forwards nothing.
    var callbackManager: CallbackManager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_landing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inside run, this is the activity, which is the owner given to ViewModelProvider below;
        // setupViewModel and setupUI still resolve to the fragment's own methods.
        activity?.run {
            setupViewModel()
            setupUI()

            baseMainViewModel = ViewModelProvider(
                this, ViewModelLoadFactory(activity as Context)
            ).get(BaseMainViewModel::class.java)

            baseMainViewModel?.hideToolbar()
        }
    }

    override fun onResume() {
        super.onResume()

        // Hidden again on resume because another screen reached from here may have shown the
        // toolbar.
        baseMainViewModel?.hideToolbar()
    }

    // Null is ignored; Loading locks every input and clears old field errors; Success leaves for
    // the load screen; ErrorLoginSealed unlocks the same inputs, restores the button label and
    // shows the errors.
    private val manageLogin = Observer<LoginSealed?> {
        when (it) {
            null -> {}
            is LoginSealed.Loading -> {
                input_layout_email?.isEnabled = false
                input_layout_password?.isEnabled = false
                btn_register?.isEnabled = false
                switch_remember_password?.isEnabled = false
                btn_fb?.isEnabled = false
                btn_forget_password?.isEnabled = false
                btn_login?.isEnabled = false
                btn_login?.text = context?.getText(R.string.text_load)

                input_layout_email?.error = null
                input_layout_password?.error = null

            }
            is LoginSealed.Success -> {
                findNavController().navigate(LandingFragmentDirections.actionLandingFragmentToLoadFragment())
            }
            is LoginSealed.ErrorLoginSealed -> {
                input_layout_password?.isEnabled = true
                input_layout_email?.isEnabled = true
                btn_register?.isEnabled = true
                switch_remember_password?.isEnabled = true
                btn_forget_password?.isEnabled = true
                btn_login?.isEnabled = true
                btn_login?.text = context?.getText(R.string.btn_enter)
                btn_fb?.isEnabled = true

                renderErrors(it.error)
            }
        }
    }

    // Document login hides Facebook and register and leaves btn_login untouched. Otherwise each of
    // the email and Facebook flags controls its own buttons.
    private val manageApp = Observer<App?> { app ->
        if (app == null) return@Observer
        if (app.loginByDocument) {
            btn_fb?.visibility = View.GONE
            btn_register?.visibility = View.GONE
        } else {
            if (app.loginByEmail) {
                btn_login?.text = context?.getText(R.string.btn_login_mail)
                btn_login?.visibility = View.VISIBLE
                btn_register?.visibility = View.VISIBLE
            } else {
                btn_login?.visibility = View.GONE
                btn_register?.visibility = View.GONE
            }

            if (app.loginByFacebook) {
                // Must exist before configFacebook, since registerCallback passes it to the SDK
                // button.
                callbackManager = CallbackManager.Factory.create()
                // Hidden here only for configFacebook to make it visible again on its first line.
                btn_fb?.visibility = View.GONE
                configFacebook()
            } else {
                btn_fb?.visibility = View.GONE
            }
        }
    }

    // btn_fb is the visible button and login_fb is the SDK button it clicks on the user's behalf.
    // Any current token is logged out so each attempt starts a fresh sign-in.
    private fun configFacebook() {
        btn_fb.visibility = View.VISIBLE

        login_fb.setPermissions(arrayListOf("email"))
        login_fb.setFragment(this)
        if (AccessToken.getCurrentAccessToken() != null) LoginManager.getInstance().logOut()

        login_fb.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {

            override fun onSuccess(loginResult: LoginResult) {
                // Denying email counts as a failed login: buttons are re-enabled and a long
                // snackbar (duration 0 is Snackbar.LENGTH_LONG) explains why.
                if (loginResult.recentlyDeniedPermissions?.contains("email") == true) {
                    btn_register?.isEnabled = true
                    btn_fb?.isEnabled = true
                    btn_login?.isEnabled = true
                    Snackbar.make(container, "Usted debe proporcionar permisos para leer su mail en facebook", 0).setAction(R.string.btn_accept) {
                    }.show()

                } else {
                    val facebookUserId = loginResult.accessToken?.userId
                    if (facebookUserId.isNullOrEmpty()) {
                        btn_register?.isEnabled = true
                        btn_fb?.isEnabled = true
                        btn_login?.isEnabled = true

                        // The snackbar action sends the user on to email registration.
                        Snackbar.make(container, "No se ha podido traer su usuario de Facebook, le invitamos a crear su cuenta mediante mail", 0).setAction(R.string.btn_accept) {
                            btn_register?.performClick()
                        }.show()

                    } else {
                        // The outcome comes back through loginMutable and manageLogin, not through
                        // this callback.
                        viewModel.loginFacebook(LoginType.FACEBOOK, facebookUserId, loginResult.accessToken.token)

                    }
                }
            }

            override fun onCancel() {
                btn_register?.isEnabled = true
                btn_fb?.isEnabled = true
                btn_login?.isEnabled = true
            }

            override fun onError(exception: FacebookException) {
                btn_register?.isEnabled = true
                btn_fb?.isEnabled = true
                btn_login?.isEnabled = true
                Snackbar.make(container, "Disculpe las molestias, ha ocurrido un error. Intentelo nuevamente", 0).setAction(R.string.btn_accept) {

                }.show()
            }
        })

        // Disables the three buttons first, so repeat taps are ignored. They stay disabled until
        // onSuccess, onCancel or onError runs, or until manageLogin reports an error.
        btn_fb.setOnClickListener {
            if (btn_fb?.isEnabled == true) {
                btn_register?.isEnabled = false
                btn_fb?.isEnabled = false
                btn_login?.isEnabled = false

                login_fb.performClick()
            }
        }
    }

    private fun setupViewModel() {
        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed,
        // even though the ViewModel lives with the fragment.
        viewModel = ViewModelProvider(this, ViewModelLoadFactory(requireContext()))
            .get(LoginViewModel::class.java)
        viewModel.app.observe(viewLifecycleOwner, manageApp)
        viewModel.loginMutable.observe(viewLifecycleOwner, manageLogin)
        // When remembering is on, the saved email fills the field only if rememberMail already
        // holds a value.
        viewModel.rememberUser.observe(viewLifecycleOwner, Observer<Boolean> { rememberUser ->
            if (rememberUser) {
                val email = viewModel.rememberMail.value
                if (email != null) {
                    et_email?.setText(email)
                }
            }

            // The switch is written only when it differs. That write fires the checked-change
            // listener from setupUI, which passes the same value back to viewModel.rememberUser.
            if (rememberUser != switch_remember_password.isChecked)
                switch_remember_password.isChecked = rememberUser
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Needed for the Facebook SDK to deliver its login result to the registered callback.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun setupUI() {
        btn_register?.setOnClickListener {
            findNavController().navigate(LandingFragmentDirections.actionLandingFragmentToRegisterFragment())
        }

        btn_login?.setOnClickListener {
            // Sends the raw field text without checks here; any validation errors come back as
            // ErrorLoginSealed and go to renderErrors.
            viewModel.loginUser(
                type = LoginType.EMAIL,
                email = et_email.text.toString(),
                password = et_password.text.toString()
            )
        }

        btn_forget_password?.setOnClickListener {
            findNavController().navigate(LandingFragmentDirections.actionLandingFragmentToRecoveryPasswordFragment())
        }

        switch_remember_password?.setOnCheckedChangeListener { compoundButton, b ->
            viewModel.rememberUser(remember = b)
        }
    }

    // Shows only the first message of each list. For example, email ["a","b"] shows "a", and a
    // null or empty list clears that field's error. The first non-field message appears in a
    // snackbar. A null errors value changes nothing; the Loading state has already cleared the
    // field errors.
    fun renderErrors(errors: ErrorLogin?) {
        if (errors != null) {
            if ((errors.email?.size ?: 0) > 0) {
                input_layout_email?.error = errors.email?.get(0)
            } else {
                input_layout_email?.error = null
            }

            if ((errors.password?.size ?: 0) > 0) {
                input_layout_password?.error = errors.password?.get(0)
            } else {
                input_layout_password?.error = null
            }

            if ((errors.non_field_errors?.size ?: 0) > 0) {
                errors.non_field_errors?.get(0)?.let {
                    Snackbar.make(container, it, 0).setAction(R.string.btn_accept) {}.show()
                }
            }
        }
    }
}
