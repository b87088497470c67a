/*
 * Lets the user type a new password twice and submit both to ProfileViewModel, then updates the
 * screen as that view model's uiProfile state changes. onViewCreated gets an activity-scoped
 * BaseMainViewModel to show the toolbar, then runs setupObservers before setupUI, because the
 * click listener in setupUI uses the viewModel that setupObservers assigns. A Loading state locks
 * the inputs and the button. Success either navigates to the load screen or clears the form,
 * depending on the load navigation argument. Error unlocks the form and shows field errors or a
 * snackbar.
 */
package com.evvotec.presentation.user.profile

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.google.android.material.snackbar.Snackbar
import com.evvotec.R
import com.evvotec.data.handlers.ErrorAccount
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.util.Validate

import kotlinx.android.synthetic.main.rx_fragment_password.*

class PasswordForm : RxBaseFragment() {

    // Decides what a successful update does: true moves on to the load screen, false keeps the
    // user here and resets the form.
    private val args : PasswordFormArgs by navArgs()
    // Assigned in onViewCreated from the host activity, so the instance is shared with whatever
    // else uses that activity's view model store.
    private lateinit var baseMainViewModel: BaseMainViewModel
    // Scoped to this fragment and assigned in setupObservers; reading it before that call throws
    // because it is lateinit.
    private lateinit var viewModel: ProfileViewModel

    /*FUNCTIONS*/
    private fun disabledLoadFields(loading: Boolean) {
        // While a request is pending, both inputs and the button are disabled and the button shows
        // the loading text, which blocks a second submit; false restores the normal label and
        // enables everything.
        if (loading) {
            input_layout_password?.isEnabled = false
            input_layout_password2?.isEnabled = false
            btn_update_info?.text = getString(R.string.text_load)
            btn_update_info?.isEnabled = false
        } else {
            input_layout_password?.isEnabled = true
            input_layout_password2?.isEnabled = true
            btn_update_info?.text = getString(R.string.btn_update)
            btn_update_info?.isEnabled = true
        }
    }

    //region ::: OBSERVERS

    /**
     * Render view for an error
     * @param error class ErrorAccount been contains customError or list errors from the field in the form
     * */
    private fun renderError(error: ErrorAccount?) {
        // For a non-null error, each input shows only the first message of its list and is cleared
        // when the list is null or empty, e.g. password null gives (0) > 0, false, so the old
        // error disappears.
        error?.run {
            if (this.password?.size ?: 0 > 0)
                input_layout_password?.error = this.password?.get(0)
            else
                input_layout_password?.error = null

            if (this.password2?.size ?: 0 > 0)
                input_layout_password2?.error = this.password2?.get(0)
            else
                input_layout_password2?.error = null

            // A non-empty customError adds a snackbar on top of any field errors, so both can
            // appear at once.
            if (this.customError.length > 0)   //show snackbar reference error
                Snackbar.make(container, this.customError, Snackbar.LENGTH_LONG).setAction(R.string.btn_accept) {}.show()
        } ?: run { //show snackbar reference error
            // A null error carries no details, so a generic API message is shown instead.
            Snackbar.make(container, getString(R.string.error_api_message_data), Snackbar.LENGTH_LONG).setAction(R.string.btn_accept) {}.show()
        }
    }

    /**
     * Establish control for the views that show the profile state
     * */
    @SuppressLint("SetTextI18n")
    private fun setupObservers() {
        viewModel = ViewModelProvider(this, ViewModelLoadFactory(activity as Context)).get(ProfileViewModel::class.java)
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed even if the
        // fragment instance survives.
        viewModel.uiProfile.observe(viewLifecycleOwner) {

            when (it) {
                is ProfileSealed.Success -> {

                    // With load set, a success leaves this screen, so the form is not reset.
                    if(args.load) {
                        findNavController().navigate(PasswordFormDirections.actionPasswordFragmentToLoadFragment())
                    }else{

                        // Clearing the text fires both text watchers below, which recompute the
                        // button's enabled state.
                        et_password.setText("")
                        et_password2.setText("")
                        disabledLoadFields(false)

                        Snackbar.make(container, getString(R.string.message_update_password), Snackbar.LENGTH_LONG).show()
                    }
                }
                is ProfileSealed.Error -> {//something is wrong
                    // The form is unlocked first so the user can correct the fields that
                    // renderError marks.
                    disabledLoadFields(false)
                    renderError(it.error)
                }
                is ProfileSealed.Loading -> {//display views according to change
                    disabledLoadFields(true)
                }
            }
        }
    }

    // endregion

    // region ::: UI

    /**
     * Initialize computing for setup text on components, click listener
     * */
    private fun setupUI() {

        /*SHOW RULES FOR FIELDS*/
        rulesTextview.text = getString(R.string.password_rules)

        /* ACTIONS */
        btn_update_info.setOnClickListener {

            // Both fields are sent exactly as typed; the result comes back through uiProfile and
            // the observer above.
            viewModel.updatePassword(et_password.text.toString(), et_password2.text.toString())
        }

        et_password.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                override fun onTextChanged(s: CharSequence?, start: Int,  before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {

                    // The button is enabled only when both fields pass
                    // Validate.isValidatePassword, and each watcher also checks the other field,
                    // so editing either one re-evaluates both.
                    btn_update_info.isEnabled = Validate.isValidatePassword(s.toString()) && Validate.isValidatePassword(et_password2.text.toString())

                }
            })
        }

        et_password2.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                override fun onTextChanged(s: CharSequence?, start: Int,  before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {

                    // Mirror of the first watcher, run when the confirmation field changes.
                    btn_update_info.isEnabled = Validate.isValidatePassword(s.toString()) && Validate.isValidatePassword(et_password.text.toString())
                }
            })
        }
    }

    // endregion

    // region ::: INHERITED FUNCTIONS

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.rx_fragment_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The setup runs only while the fragment is attached; inside run, this is the activity,
        // which scopes the BaseMainViewModel.
        activity?.run {
            baseMainViewModel = ViewModelProvider(this, ViewModelLoadFactory(this@PasswordForm.activity as Context)).get(BaseMainViewModel::class.java)
            baseMainViewModel.showToolbar()

            // Must come before setupUI, which reads viewModel in its click listener.
            setupObservers()

            setupUI()
        }
    }

    // endregion
}
