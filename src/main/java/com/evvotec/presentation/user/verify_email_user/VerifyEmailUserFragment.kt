/*
 * Shows whether the current user's email address is verified and lets them ask for another
 * verification email. When the view is created, it gets a user model shared with the activity and
 * a resend model that belongs to this fragment, asks the shared model to refresh the user, shows
 * the loader and then registers the observers. The user state chooses between the verified and
 * unverified text. The resend state sets the button's label and enabled flag, and shows a snackbar
 * on error. Both observers are tied to viewLifecycleOwner, so they stop when the view is
 * destroyed.
 */
package com.evvotec.presentation.user.verify_email_user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.evvotec.R
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.util.GeneralState

class VerifyEmailUserFragment : RxBaseFragment() {
    private lateinit var viewModel: VerifyMailViewModel
    private lateinit var baseMainViewModel: BaseMainViewModel

    /**
     * Every view lookup runs inside a callback through requireView(), so this must be called only
     * once the view exists, as onViewCreated does.
     */
    private fun setupObservers() {
        baseMainViewModel.user.observe(viewLifecycleOwner) { userState ->
            userState?.let {
                when (it.status) {
                    // While the user is loading, the loader replaces the info panel; any other
                    // status shows the panel.
                    GeneralState.LOADING -> {
                        requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.isVisible =
                            true
                        requireView().findViewById<ConstraintLayout>(R.id.ll_info)?.isVisible = false
                    }

                    else -> {
                        requireView().findViewById<LinearLayout>(R.id.ll_loader_data).isVisible =
                            false
                        requireView().findViewById<ConstraintLayout>(R.id.ll_info).isVisible = true
                        // A null user or a null verified_email counts as not verified, so the
                        // resend button is shown in both cases.
                        if (it.user?.verified_email == true) {
                            requireView().findViewById<AppCompatTextView>(R.id.tv_title)?.text =
                                getString(R.string.txt_email_verified)
                            requireView().findViewById<AppCompatTextView>(R.id.tv_text)?.text =
                                getString(R.string.txt_text_email_verified)
                            requireView().findViewById<AppCompatButton>(R.id.btn_resend_email)?.isVisible = false
                        } else {
                            requireView().findViewById<AppCompatTextView>(R.id.tv_title)?.text =
                                getString(R.string.txt_email_not_verified)
                            // The message template is filled with the app name and then the user's
                            // email; a null email is passed as an empty string.
                            requireView().findViewById<AppCompatTextView>(R.id.tv_text)?.text =
                                String.format(
                                    getString(R.string.txt_text_email_not_verified),
                                    getString(R.string.app_name),
                                    it.user?.email ?: ""
                                )
                            requireView().findViewById<AppCompatButton>(R.id.btn_resend_email)?.isVisible = true
                            // Each unverified emission sets a new listener, which replaces the one
                            // set before.
                            requireView().findViewById<AppCompatButton>(R.id.btn_resend_email)
                                ?.setOnClickListener {
                                    viewModel.resendEmail()
                                }
                        }
                    }
                }
            }
        }
        // The resend flow moves through LOADING, which disables the button, and then SUCCESS,
        // which keeps it disabled with the sent label. Only ERROR turns it back on, so the user
        // can try again.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            state?.let {
                when (it) {
                    GeneralState.SUCCESS -> {
                        requireView().findViewById<AppCompatButton>(R.id.btn_resend_email)?.text =
                            getString(R.string.message_email_sent)
                        requireView().findViewById<AppCompatButton>(R.id.btn_resend_email)?.isEnabled =
                            false
                    }
                    GeneralState.ERROR -> {
                        requireView().findViewById<AppCompatButton>(R.id.btn_resend_email)?.text =
                            getString(R.string.btn_resend_email)
                        requireView().findViewById<AppCompatButton>(R.id.btn_resend_email)?.isEnabled =
                            true
                        // The action's empty lambda does nothing beyond the snackbar's own
                        // dismissal when the action is tapped.
                        Snackbar.make(
                            requireView().findViewById<ConstraintLayout>(R.id.container),
                            getString(R.string.error_not_sent_email),
                            Snackbar.LENGTH_LONG
                        )
                            .setAction(R.string.btn_accept) { }
                            .show()
                    }
                    GeneralState.LOADING -> {
                        requireView().findViewById<AppCompatButton>(R.id.btn_resend_email)?.text =
                            "Reenviando Mail..."
                        requireView().findViewById<AppCompatButton>(R.id.btn_resend_email)?.isEnabled =
                            false
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * This is the starting state, with the loader shown until the user observer delivers a status.
     */
    private fun setupUI() {
        requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.isVisible = true
        requireView().findViewById<ConstraintLayout>(R.id.ll_info)?.isVisible = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching it; the fragment manager adds the returned view
        // itself.
        return inflater.inflate(R.layout.rx_verify_mail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inside apply, this is the activity, so BaseMainViewModel is scoped to the activity and
        // shared with it. VerifyMailViewModel uses this@VerifyEmailUserFragment and lives with the
        // fragment. If no activity is attached, nothing is set up.
        activity?.apply {
            baseMainViewModel =
                ViewModelProvider(this, ViewModelLoadFactory(this)).get(BaseMainViewModel::class.java)

            baseMainViewModel.showToolbar()

            viewModel = ViewModelProvider(
                this@VerifyEmailUserFragment,
                ViewModelLoadFactory(this@VerifyEmailUserFragment.requireContext())
            ).get(VerifyMailViewModel::class.java)

            baseMainViewModel.showToolbar()
            // The refresh reports its progress through baseMainViewModel.user, which the observer
            // registered below turns into loader and panel changes.
            baseMainViewModel.updateUser()

            viewModel = ViewModelProvider(
                this@VerifyEmailUserFragment,
                ViewModelLoadFactory(this@VerifyEmailUserFragment.requireContext())
            ).get(VerifyMailViewModel::class.java)
            // setupUI runs before the observers, so any user state they deliver overrides the
            // loader it shows.
            setupUI()
            setupObservers()
        }
    }
}
