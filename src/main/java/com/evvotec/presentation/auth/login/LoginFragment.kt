/*
 * Runs the email login screen: it sends the typed email and password to LoginViewModel and
 * reflects its login state back onto the form. Loading locks the form, an error unlocks it and
 * shows messages, and success moves on to the load screen. onViewCreated must create the view
 * model before setupUI, because the listeners and loadEmailifNeeded call into it. An
 * activity-scoped BaseMainViewModel keeps the toolbar hidden while this screen shows.
 */
package com.evvotec.presentation.auth.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.evvotec.R
import com.evvotec.data.handlers.ErrorLogin
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.LoginType
import com.evvotec.presentation.base.RxBaseFragment

class LoginFragment: RxBaseFragment() {
    private lateinit var viewModel: LoginViewModel
    /**
     * Null states are ignored, so only real transitions change the form.
     */
    private val manageLogin: Observer<LoginSealed?> = Observer {
        it?.let { state ->
            when(state){
                // Locks the inputs and button so a second submit can't start while a request is
                // pending, and clears errors left from an earlier attempt.
                LoginSealed.Loading ->{
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.isEnabled = false
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_password)?.isEnabled = false
                    requireView().findViewById<AppCompatButton>(R.id.btn_login)?.isEnabled = false

                    requireView().findViewById<AppCompatButton>(R.id.btn_login)?.text = context?.getText(R.string.text_load)
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.error = null
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_password)?.error = null
                }
                is LoginSealed.Success ->{
                    findNavController().navigate(LoginFragmentDirections.actionLoginFragmentToLoadFragment())
                }
                is LoginSealed.ErrorLoginSealed ->{
                    // Unlocks the form and restores the button label before showing the errors, so
                    // the user can correct the input and retry.
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_password)?.isEnabled = true
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.isEnabled = true
                    requireView().findViewById<AppCompatButton>(R.id.btn_login)?.isEnabled = true
                    requireView().findViewById<AppCompatButton>(R.id.btn_login)?.text = context?.getText(R.string.btn_enter)
                    renderErrors(state.error)
                }
            }
        }
    }

    private var baseMainViewModel: BaseMainViewModel? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.rx_fragment_login,container,false)
    }

    /**
     * Hides the toolbar again on each resume, such as when returning from the recovery screen.
     */
    override fun onResume() {
        super.onResume()
        baseMainViewModel?.hideToolbar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            setupViewModel()
            setupUI()
            // Scoped to the activity, so other screens in the same activity get this same
            // instance.
            baseMainViewModel = ViewModelProvider(it,ViewModelLoadFactory(activity as Context)).get(BaseMainViewModel::class.java)

            baseMainViewModel?.hideToolbar()
        }
    }

    private fun setupUI(){
        (requireView().findViewById<AppCompatButton>(R.id.btn_login)).setOnClickListener {

            // Always sends LoginType.EMAIL with the raw field text; problems come back as an error
            // state rendered by renderErrors.
            viewModel.loginUser(LoginType.EMAIL,
                requireView().findViewById<TextInputEditText>(R.id.et_email).text.toString(),
                requireView().findViewById<TextInputEditText>(R.id.et_password).text.toString())
        }

        (requireView().findViewById<AppCompatButton>(R.id.btn_forget_password)).setOnClickListener {
            findNavController().navigate(LoginFragmentDirections.actionLoginFragmentToRecoveryPasswordFragment())
        }

        requireView().findViewById<SwitchMaterial>(R.id.switch_remember_password)?.setOnCheckedChangeListener { _, b ->
            viewModel.rememberUser(b)
        }

        // Fills nothing here directly; the rememberUser observer from setupViewModel writes the
        // stored email into the field.
        viewModel.loadEmailifNeeded()

    }

    private fun setupViewModel(){
        viewModel = ViewModelProvider(this,ViewModelLoadFactory(activity as Context)).get(LoginViewModel::class.java)
        viewModel.loginMutable.observe(viewLifecycleOwner,manageLogin)
        viewModel.rememberUser.observe(viewLifecycleOwner,{active ->

            if (active){
                viewModel.rememberMail.value?.let { email ->
                    requireView().findViewById<TextInputEditText>(R.id.et_email)?.setText(email)
                }
            }

            // Writes the switch only when it differs, since a real change fires the listener from
            // setupUI, which calls viewModel.rememberUser again.
            if (active != requireView().findViewById<SwitchMaterial>(R.id.switch_remember_password).isChecked)
            requireView().findViewById<SwitchMaterial>(R.id.switch_remember_password).isChecked = active
        })
    }

    /**
     * Shows only the first message of each list, and a null or empty list clears that field's
     * error; for example, email = ["Invalid"] with password = null sets the email error and clears
     * the password one.
     */
    fun renderErrors(error: ErrorLogin?){
        error?.let {
            if ((it.email?.size?:0)>0){
                requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.error =  it.email?.get(0)
            }else{
                requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.error = null
            }

            if ((it.password?.size?:0)>0){
                requireView().findViewById<TextInputLayout>(R.id.input_layout_password)?.error = it.password?.get(0)
            }else{
                requireView().findViewById<TextInputLayout>(R.id.input_layout_password)?.error = null
            }

            // General errors belong to no field, so the first is shown in a long snackbar over the
            // container.
            if ((it.non_field_errors?.size?:0)>0){
                it.non_field_errors?.get(0)?.let {
                    // The action only dismisses the snackbar
                    Snackbar.make(requireView().findViewById<ConstraintLayout>(R.id.container), it, Snackbar.LENGTH_LONG).setAction(R.string.btn_accept){

                    }.show()
                }
            }

        }
    }

}
