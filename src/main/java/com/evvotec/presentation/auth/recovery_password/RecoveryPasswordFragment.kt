/*
 * Shows a password-recovery form with one email field and a send button, and mirrors a
 * RecoveryViewModel's state and error LiveData back onto those widgets. onViewCreated builds the
 * view model, attaches click and text listeners, then sets the title of the toolbar shared through
 * an activity-scoped BaseMainViewModel. A click passes the typed email to resetPassword only when
 * it passes local validation, otherwise an inline message is shown. The manageState observer locks
 * the form while LOADING and unlocks it for the other non-null states. renderError maps email
 * field errors onto the email layout and non-field errors onto a snackbar.
 */
package com.evvotec.presentation.auth.recovery_password

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.evvotec.R
import com.evvotec.data.handlers.ErrorResetEmail
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ToolbarStateSealed
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.util.GeneralState
import com.evvotec.util.Validate

class RecoveryPasswordFragment : RxBaseFragment() {


    private lateinit var viewModel : RecoveryViewModel
    private lateinit var baseMainViewModel: BaseMainViewModel

    /**
     * A null error clears the inline message. Otherwise only the first email message is shown, and
     * an empty or null email list also clears the inline message.
     */
    private val renderError =
        Observer<ErrorResetEmail?> {
            if (it == null) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.error = null
            } else {
                if ((it.email?.size ?: 0) > 0) {
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.error =
                        it.email?.get(0)
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.error =
                        null
                }
                // Only the first non-field error is shown. Nothing appears when the list is empty
                // or its first element is null, and a snackbar already showing is left alone.
                if ((it.non_field_errors?.size ?: 0) > 0) {
                    var nfeErrors = it.non_field_errors?.get(0)
                    if (nfeErrors != null) {
                        // The accept action has an empty body, so tapping it only dismisses the
                        // snackbar.
                        Snackbar.make(
                            requireView().findViewById<ConstraintLayout>(R.id.container),
                            nfeErrors,
                            Snackbar.LENGTH_LONG
                        )
                            .setAction(R.string.btn_accept) { }
                            .show()
                    }
                }
            }
        }

    /**
     * Null is the initial value the view model sets in init, so that case leaves the widgets as
     * they were inflated.
     */
    private val manageState =
        Observer<GeneralState?>() {
            when (it) {
                null -> {}
                // Disabling both the field and the button keeps the email from changing or being
                // resent while the request runs. The button label switches to the loading text.
                GeneralState.LOADING -> {
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.isEnabled =
                        false
                    requireView().findViewById<AppCompatButton>(R.id.btn_send)?.isEnabled = false
                    requireView().findViewById<AppCompatButton>(R.id.btn_send)?.text =
                        context?.getText(R.string.text_load)
                }
                // The button is enabled first, but the setText("") below fires afterTextChanged,
                // which sets the button again from Validate.isValidEmailAddress on the empty text.
                // After that a dialog confirms the request.
                GeneralState.SUCCESS -> {
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.isEnabled =
                        true
                    requireView().findViewById<AppCompatButton>(R.id.btn_send)?.isEnabled = true
                    requireView().findViewById<TextInputEditText>(R.id.et_email)?.setText("")
                    requireView().findViewById<AppCompatButton>(R.id.btn_send)?.text =
                        context?.getText(R.string.btn_send)
                    MaterialAlertDialogBuilder(requireActivity())
                        .setTitle("Recuperar de Contraseña")
                        .setMessage(resources.getString(R.string.message_recovery_password_success))
                        .setPositiveButton(resources.getString(R.string.btn_accept)) { dialog, which ->
                            dialog.dismiss()
                        }
                        .show()
                }
                // ERROR and NEXT_LOADING restore the form in the same way, but unlike SUCCESS they
                // keep the typed email so the user can correct it.
                GeneralState.ERROR -> {
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.isEnabled =
                        true
                    requireView().findViewById<AppCompatButton>(R.id.btn_send)?.isEnabled = true
                    requireView().findViewById<AppCompatButton>(R.id.btn_send)?.text =
                        context?.getText(R.string.btn_send)
                }
                GeneralState.NEXT_LOADING -> {
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.isEnabled =
                        true
                    requireView().findViewById<AppCompatButton>(R.id.btn_send)?.isEnabled = true
                    requireView().findViewById<AppCompatButton>(R.id.btn_send)?.text =
                        context?.getText(R.string.btn_send)
                }
            }
        }

    /**
     * Must run after the view exists, since every lookup goes through requireView and would throw
     * otherwise.
     */
    private fun setupUI() {
        requireView().findViewById<AppCompatButton>(R.id.btn_send).setOnClickListener {
            // This check runs before the view model's own validate, so an address that fails it
            // never reaches resetPassword. The inline message is then set without any state
            // change.
            if (Validate.isValidEmailAddress(
                    requireView().findViewById<TextInputEditText>(
                        R.id.et_email
                    ).text.toString()
                )
            ) {
                viewModel.resetPassword(
                    requireView().findViewById<TextInputEditText>(R.id.et_email)
                        .text.toString()
                )
            } else {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_email)
                    .error = "Ingrese un email valido"
            }
        }

        requireView().findViewById<TextInputEditText>(R.id.et_email).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Each edit clears any inline error, including a server message from renderError. It
            // enables the button only while the text passes the same check the click handler uses.
            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_email)
                    .error = null
                requireView().findViewById<AppCompatButton>(R.id.btn_send)
                    .isEnabled = Validate.isValidEmailAddress(s.toString())
            }
        })

    }

    /**
     * The view model is scoped to this fragment. The observers are bound to viewLifecycleOwner, so
     * they are removed with the view, and on re-creation LiveData delivers the latest state and
     * error again.
     */
    private fun setupViewModel() {
        viewModel = ViewModelProvider(
            this,
            ViewModelLoadFactory(requireContext())
        ).get(RecoveryViewModel::class.java)

        viewModel.state.observe(viewLifecycleOwner, manageState)
        viewModel.error.observe(viewLifecycleOwner, renderError)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.rx_fragment_recovery_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup runs only while the fragment is attached to an activity.
        activity?.let {
            setupViewModel()
            setupUI()

            // This view model comes from the activity's provider rather than the fragment's, so
            // the title reaches the toolbar owned by the activity.
            baseMainViewModel =
                ViewModelProvider(
                    it,
                    ViewModelLoadFactory(requireActivity())
                )
                    .get(BaseMainViewModel::class.java)
            baseMainViewModel.setToolbarState(ToolbarStateSealed.TextCollapsed("Recuperar contraseña"))
        }
    }



}
