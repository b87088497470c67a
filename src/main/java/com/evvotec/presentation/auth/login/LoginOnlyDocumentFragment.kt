/*
 * Lets a user log in with only a document type and number, showing loading, error and navigation
 * outcomes on the same screen. onViewCreated fetches an activity-scoped BaseMainViewModel to hide
 * the toolbar, then calls setupViewModel and then setupUI. The login button sends the selected
 * document code and the typed number to LoginViewModel. Two observers react to the view model's
 * LiveData by locking or unlocking the input, navigating on success, or passing errors to
 * renderErrors. The mutable `document` field is the shared state: the type dialog writes it, and
 * the text watcher, the login click and renderErrors read it.
 */
package com.evvotec.presentation.auth.login

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.evvotec.R
import com.evvotec.data.handlers.ErrorLogin
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.LoginType
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.util.Validate

class LoginOnlyDocumentFragment : RxBaseFragment() {

    /**
     * Assigned in setupViewModel; setupUI's click listener dereferences it, so setupViewModel must
     * run first.
     */
    private lateinit var viewModel : LoginViewModel
    private lateinit var baseMainViewModel : BaseMainViewModel

    /**
     * Null emissions are ignored. Loading disables the field and the button and shows the loading
     * label. Error and ErrorMessage re-enable both and restore the enter label. Error is routed
     * through renderErrors, while ErrorMessage shows its text directly.
     */
    private val affiliate = Observer<AffiliationSealed?> {
        it?.let { result ->
            when(result) {
                is AffiliationSealed.Loading -> {
                    requireView().findViewById<TextInputEditText>(R.id.et_document_number)?.isEnabled = false
                    requireView().findViewById<Button>(R.id.btn_login)?.isEnabled = false
                    requireView().findViewById<Button>(R.id.btn_login)?.text = context?.getText(R.string.text_load)
                }
                is AffiliationSealed.Success -> {

                }
                is AffiliationSealed.Error -> {
                    requireView().findViewById<TextInputEditText>(R.id.et_document_number)?.isEnabled = true
                    requireView().findViewById<Button>(R.id.btn_login)?.isEnabled = true
                    requireView().findViewById<Button>(R.id.btn_login)?.text = context?.getText(R.string.btn_enter)
                    renderErrors(result.message)
                }
                is AffiliationSealed.ErrorMessage -> {
                    requireView().findViewById<TextInputEditText>(R.id.et_document_number)?.isEnabled = true
                    requireView().findViewById<Button>(R.id.btn_login)?.isEnabled = true
                    requireView().findViewById<Button>(R.id.btn_login)?.text = context?.getText(R.string.btn_enter)
                    // The Snackbar is anchored to R.id.container, and its accept action has an
                    // empty body, so tapping it only dismisses the bar.
                    Snackbar.make(requireView().findViewById(R.id.container), result.message, Snackbar.LENGTH_LONG).setAction(
                        R.string.btn_accept) {
                    }.show()
                }
            }
        }
    }


    /**
     * Selected document code, defaulting to "NATIONAL_ID". Only showDialogDocumentType changes it.
     * It picks the validation rule in afterTextChanged and is sent with login and registration
     * navigation.
     */
    private var document : String = "NATIONAL_ID"

    /**
     * Mirrors the affiliation observer for the login flow. Null emissions are ignored. Loading
     * locks the input, and errors unlock it and go to renderErrors.
     */
    private val manageLogin = Observer<LoginSealed?> {
        it?.let { result ->
            when(result) {
                LoginSealed.Loading -> {
                    requireView().findViewById<TextInputEditText>(R.id.et_document_number)?.isEnabled = false
                    requireView().findViewById<Button>(R.id.btn_login)?.isEnabled = false
                    requireView().findViewById<Button>(R.id.btn_login)?.text = context?.getText(R.string.text_load)
                    // Clears any error left over from a previous attempt as soon as a new one
                    // starts.
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.error = null
                }
                is LoginSealed.Success -> {
                    // When getPassword is true, the app goes to the password screen with load =
                    // true. Otherwise it goes straight to the load screen.
                    if (result.getPassword) {
                        val nav = LoginOnlyDocumentFragmentDirections.actionLoginDocumentFragmentToPasswordFragment(true)
                        findNavController().navigate(nav)
                    } else {
                        val nav = LoginOnlyDocumentFragmentDirections.actionLoginDocumentFragmentToLoadFragment()
                        findNavController().navigate(nav)
                    }
                }
                is LoginSealed.ErrorLoginSealed -> {
                    requireView().findViewById<TextInputEditText>(R.id.et_document_number)?.isEnabled = true
                    requireView().findViewById<Button>(R.id.btn_login)?.isEnabled = true
                    requireView().findViewById<Button>(R.id.btn_login)?.text = context?.getText(R.string.btn_enter)
                    renderErrors(result.error)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.rx_fragment_login_only_document, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model and UI setup run only inside this block, so neither happens while
        // activity is null.
        activity?.let {
            // Scoped to the activity, so any ViewModelProvider built on this activity returns the
            // same instance.
            baseMainViewModel = ViewModelProvider(
                it,
                ViewModelLoadFactory(requireContext())
            ).get(
                BaseMainViewModel::class.java
            )
            baseMainViewModel.hideToolbar()

            // Must stay before setupUI, because the login click listener uses the viewModel that
            // this call initializes.
            setupViewModel()
            setupUI()
        }
    }

    private fun setupUI() {
        requireView().findViewById<Button>(R.id.btn_login).setOnClickListener {
            // The arguments are the login type, two nulls, the current document code, the typed
            // number and true. The keyboard is hidden after the request is issued.
            viewModel.loginUser(LoginType.ONLY_DOCUMENT, null, null, document, requireView().findViewById<TextInputEditText>(R.id.et_document_number)?.text.toString(), true)
            hideKeyboard()
        }

        requireView().findViewById<MaterialCardView>(R.id.cv_select_type).setOnClickListener {
            showDialogDocumentType()
        }

        requireView().findViewById<TextInputEditText>(R.id.et_document_number).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Every edit clears the field error and re-decides whether the button is enabled. For
            // NATIONAL_ID, the text must pass Validate.isValidateDNI. For any other type,
            // non-blank text is enough. For example, with PASSPORT selected, "   " disables the
            // button and "A1" enables it.
            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.error = null
                if (if (document == "NATIONAL_ID") Validate.isValidateDNI(s.toString()) else !s.isNullOrBlank()) {
                    requireView().findViewById<Button>(R.id.btn_login).isEnabled = true
                }else {
                    requireView().findViewById<Button>(R.id.btn_login).isEnabled = false
                }
            }

        })
    }

    private fun setupViewModel() {
        // Scoped to this fragment. Both observers are bound to viewLifecycleOwner, so they stop
        // receiving updates once the view is destroyed.
        viewModel = ViewModelProvider(this, ViewModelLoadFactory(requireContext())).get(LoginViewModel::class.java)
        viewModel.affiliationMutable.observe(viewLifecycleOwner,affiliate)
        viewModel.loginMutable.observe(viewLifecycleOwner,manageLogin)
    }

    private fun showDialogDocumentType() {
        // Labels come from the same array the dialog lists, so index `which` matches the label the
        // user tapped.
        val typeDocs = resources.getStringArray(R.array.type_docs)
        val builder = AlertDialog.Builder(activity as Context)

        builder.setItems(R.array.type_docs
        ) { dialog, which ->
            requireView().findViewById<TextView>(R.id.tv_document_type).text = typeDocs[which].toString()

            // Maps a dialog position to a document code. The order of R.array.type_docs must match
            // these branches, or the label and the code will disagree.
            when(which){
                0 -> document = "NATIONAL_ID"

                1 -> document = "FOREIGNER_ID"

                2 -> document = "PASSPORT"

                3 -> document = "TAX_ID"

                4 -> document = "OTHER"
            }

            dialog.dismiss()
        }

        builder.show()
    }

    /**
     * A null error does nothing. If has_valid_member is true, the app navigates to member
     * registration with the current document code and typed number. Otherwise the first
     * document_number message is shown on the field, or the field error is cleared, and the first
     * non_field_errors message is shown in a Snackbar. For example, document_number = ["X"] with
     * non_field_errors empty shows "X" on the field and no Snackbar.
     */
    fun renderErrors(error : ErrorLogin?) {
        error?.let {
            if (it.has_valid_member) {
                val nav = LoginOnlyDocumentFragmentDirections.actionLoginDocumentFragmentToRegisterMemberFragment(document, requireView().findViewById<TextInputEditText>(R.id.et_document_number).text.toString())
                findNavController().navigate(nav)
            } else {
                // `?: 0` treats a missing list the same as an empty one, so the field error is
                // cleared.
                if ((it.document_number?.size ?: 0) > 0) {
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.error = it.document_number?.get(0)
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.error = null
                }

                if ((it.non_field_errors?.size ?: 0) > 0) {
                    it.non_field_errors?.get(0)?.let { it1 ->
                        Snackbar.make(requireView().findViewById(R.id.container), it1, Snackbar.LENGTH_LONG).setAction(
                            R.string.btn_accept) {
                        }.show()
                    }
                }
            }
        }
    }
}
