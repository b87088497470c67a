/*
 * Lets a member register with an email, using a document type and number that arrive as navigation
 * arguments. onViewCreated reads the arguments, builds the fragment-scoped RegisterViewModel and
 * observes its uiRegister state, wires the register button, then gets the activity-scoped
 * BaseMainViewModel to show the toolbar. The button submits only when the terms box is checked.
 * The observer locks the form while loading, navigates to the load screen on success, and on
 * failure reopens the form and shows field or snackbar errors.
 */
package com.evvotec.presentation.auth.register

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.evvotec.R
import com.evvotec.data.handlers.ErrorAccount
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RegisterType
import com.evvotec.presentation.base.RxBaseFragment

class RegisterMemberFragment : RxBaseFragment() {

    private lateinit var viewModel: RegisterViewModel
    /**
     * Stays null until onViewCreated runs with an attached activity. Because it is fetched with
     * the activity as owner, this instance belongs to the activity rather than to this fragment.
     */
    private var baseMainViewModel: BaseMainViewModel? = null

    private val args by navArgs<RegisterMemberFragmentArgs>()
    /**
     * Replaced by the navigation argument in onViewCreated; the click listener reads the current
     * value at click time.
     */
    private var documentNumber = ""


    private fun setupViewModel() {
        viewModel = ViewModelProvider(
            this,
            ViewModelLoadFactory(activity as Context)
        )[RegisterViewModel::class.java]
        // Observing with viewLifecycleOwner ties the subscription to the view, so it stops when
        // the view is destroyed and setupViewModel subscribes again for a new view.
        viewModel.uiRegister.observe(viewLifecycleOwner, manageState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_register_member, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Shows the toolbar again each time the screen comes back to the foreground, not only on
        // first display.
        baseMainViewModel?.showToolbar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The whole setup runs only while attached to an activity. setupViewModel runs before
        // setupUI so the lateinit viewModel exists before the click listener can use it.
        activity?.let {
            documentNumber = args.documentNumber
            document = args.documentType
            setupViewModel()
            setupUI()
            baseMainViewModel = ViewModelProvider(
                it,
                ViewModelLoadFactory(activity as Context)
            )[BaseMainViewModel::class.java]
            baseMainViewModel?.showToolbar()
        }
    }

    private fun setupUI() {
        requireView().findViewById<Button>(R.id.btn_login)?.setOnClickListener {
            // An unchecked terms box sends nothing and only shows a snackbar.
            if (requireView().findViewById<CheckBox>(R.id.cb_terms)?.isChecked == true) {
                viewModel.registerUser(
                    type = RegisterType.MEMBER,
                    email = requireView().findViewById<TextInputEditText>(
                        R.id.et_email
                    )?.text.toString(),
                    document_type = document,
                    document_number = documentNumber
                )
            } else {
                Snackbar.make(
                    requireView().findViewById(R.id.container),
                    R.string.error_terms,
                    Snackbar.LENGTH_LONG
                ).setAction(R.string.btn_accept) { }.show()
            }
        }
    }

    /**
     * Default used only until onViewCreated copies args.documentType in.
     */
    private var document: String = "NATIONAL_ID"

    /**
     * Kept as a property so the same Observer instance is passed each time setupViewModel
     * subscribes; null states are ignored.
     */
    private val manageState = Observer<RegisterUserSealed?> { registerUserSealed ->
        registerUserSealed?.let {
            when (registerUserSealed) {
                is RegisterUserSealed.Loading -> {
                    // Disabling the email field and the button during loading blocks a second
                    // submission while the request runs.
                    requireView().findViewById<TextInputEditText>(R.id.et_email)?.isEnabled = false
                    requireView().findViewById<Button>(R.id.btn_login)?.isEnabled = false
                    requireView().findViewById<Button>(R.id.btn_login)?.text =
                        context?.getText(R.string.text_load)
                    // Clears any email error left over from an earlier failed attempt.
                    renderError(null)
                }

                is RegisterUserSealed.Success -> {
                    // No controls are re-enabled here because the screen is left.
                    findNavController().navigate(
                        RegisterMemberFragmentDirections.actionRegisterMemberFragmentToLoadFragment()
                    )
                }


                is RegisterUserSealed.Error -> {
                    // Undoes the Loading state: the inputs are enabled again and the button label
                    // goes back from the loading text to the register text.
                    requireView().findViewById<TextInputEditText>(R.id.et_email)?.isEnabled = true
                    requireView().findViewById<Button>(R.id.btn_login)?.isEnabled = true
                    requireView().findViewById<Button>(R.id.btn_login)?.text =
                        context?.getText(R.string.btn_register)
                    renderError(registerUserSealed.error)
                }
            }
        }
    }

    /**
     * A null error only clears the email field error. Otherwise the first email message goes under
     * the field, or the field is cleared if there is none. The snackbar shows customError when it
     * is non-empty and falls back to the first document_number message only when it is empty. For
     * example, email=["taken"], customError=null, document_number=["invalid"] shows "taken" under
     * the field and "invalid" in the snackbar.
     */
    private fun renderError(errors: ErrorAccount?) {
        if (errors == null) {
            requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.error = null
        } else {
            if ((errors.email?.size ?: 0) > 0) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.error =
                    errors.email?.get(0)
            } else {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.error = null
            }
            if (!errors.customError.isNullOrEmpty()) {
                Snackbar.make(
                    requireView().findViewById(R.id.container),
                    errors.customError ?: "",
                    Snackbar.LENGTH_LONG
                ).setAction(R.string.btn_accept) { }.show()
            } else {
                if ((errors.document_number?.size ?: 0) > 0) {
                    Snackbar.make(
                        requireView().findViewById(R.id.container),
                        errors.document_number?.get(0) ?: "",
                        Snackbar.LENGTH_LONG
                    ).setAction(R.string.btn_accept) { }.show()
                }
            }
        }
    }

}
