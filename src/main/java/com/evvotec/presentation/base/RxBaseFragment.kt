/*
 * Shared base for the app's screens: it gates navigation on two verification flags, shows message
 * and loading dialogs, hides the soft keyboard and logs analytics events. The host activity is
 * looked up as an OnVisibleFragment when the fragment attaches and again on resume, and is told
 * each time the fragment becomes visible. The navigation helpers run the optional analytics lambda
 * before navigating, so an event is logged only when navigation is actually attempted.
 * Loading-dialog state lives in one nullable field that showLoadingDialog fills and
 * dismissLoadingDialog clears.
 */
package com.evvotec.presentation.base

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.evvotec.base.BaseFragment
import com.evvotec.presentation.places.dialog.LoadingDialog

open class RxBaseFragment : Fragment() {

    private var loading: LoadingDialog? = null
    /**
     * Cached host listener, filled lazily so that onAttach and onResume share one instance.
     */
    private var callback: BaseFragment.OnVisibleFragment? = null
    private val TAG_LOGIN_DIALOG = "LoadingDialog"

    // The host activity is expected to implement OnVisibleFragment
    private fun setCallback() {
        if (callback == null) {
            // The hard cast throws ClassCastException at attach time if the host activity lacks
            // the interface, so the failure shows up before any use.
            callback = activity as BaseFragment.OnVisibleFragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setCallback()
    }

    override fun onResume() {
        super.onResume()
        setCallback()
        // Runs on every resume, not just the first, so the host hears about returns from the back
        // stack too.
        callback?.onVisibleToUser()
    }

    fun checkVerificationUserDataAndExecute(
        emailVerification: Pair<NavDirections, Boolean>,
        mobileUserVerification: Pair<NavDirections, Boolean>,
        execute: () -> Unit,
        firebaseEvent: () -> Unit = {}
    ) {
        // Email is checked before phone. If both flags are false, only the email route is taken
        // and the phone check waits for a later call.
        when {
            !emailVerification.second -> {
                findNavController().navigate(emailVerification.first)
            }
            !mobileUserVerification.second -> {
                findNavController().navigate(mobileUserVerification.first)
            }
            else -> {
                // The event is logged only once both checks pass, and before the action runs.
                firebaseEvent()
                execute()
            }
        }
    }

    fun checkVerificationUserDataAndNavigate(
        emailVerification: Pair<NavDirections, Boolean>,
        mobileUserVerification: Pair<NavDirections, Boolean>,
        destination: NavDirections,
        firebaseEvent: () -> Unit = {}
    ) {
        when {
            !emailVerification.second -> {
                findNavController().navigate(emailVerification.first)
            }
            !mobileUserVerification.second -> {
                findNavController().navigate(mobileUserVerification.first)
            }
            else -> {
                firebaseEvent()
                findNavController().navigate(destination)
            }
        }
    }

    fun showDialogMessage(
        title: String,
        text: String,
        positiveAction: () -> Unit = {}
    ) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setMessage(text)
            .setPositiveButton("Aceptar") { di, _ ->
                di.dismiss()
                // The dialog is closed before the caller's action runs. Because it is not
                // cancelable, this button is the only way out.
                positiveAction.invoke()
            }
            .setCancelable(false)
            .show()
    }

    fun navigateTo(
        destination: NavDirections,
        firebaseEvent: () -> Unit = {}
    ) {
        firebaseEvent()
        findNavController().navigate(destination)
    }

    fun navigateTo(
        destination: Int,
        firebaseEvent: () -> Unit = {},
        bundle: Bundle? = null,
        popUpTo: Int,
        inclusive: Boolean = false,
        launchSingleTop: Boolean = true
    ) {
        firebaseEvent()
        // The stack is popped back to popUpTo, and popUpTo itself is removed too when inclusive is
        // true. launchSingleTop, true by default, keeps a second copy of a destination already on
        // top from being stacked.
        val navOptions =
            NavOptions.Builder().setPopUpTo(
                popUpTo,
                inclusive = inclusive,
                saveState = false
            ).setLaunchSingleTop(launchSingleTop).build()
        findNavController().navigate(destination, bundle, navOptions)
    }

    fun hideKeyboard() {
        val imm =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        val windowToken = requireActivity().currentFocus?.windowToken
        // If nothing has focus there is no window token, and the call does nothing.
        if (windowToken != null) {
            imm?.hideSoftInputFromWindow(
                windowToken,
                0
            )
        }
    }

    fun showLoadingDialog(message: String = "") {
        // The instance is reused while it is non-null, so a new message takes effect only after a
        // dismiss has cleared the field.
        if (loading == null) {
            loading = LoadingDialog.newInstance(message)
        }
        loading?.let {
            // Any earlier addition of the same instance is removed before it is shown again under
            // the fixed tag.
            requireActivity().supportFragmentManager
                .beginTransaction()
                .remove(it)
                .commit()
            it.show(requireActivity().supportFragmentManager, TAG_LOGIN_DIALOG)
        }
    }

    fun dismissLoadingDialog() {
        loading?.dismiss()
        // Clearing the field makes the next show build a fresh dialog with its own message.
        loading = null
    }

    fun firebaseLogEvent(name: String, param: String, userId: String = "") {
        try {
            // An empty userId leaves the analytics user id as it was, so a set id carries over to
            // later events.
            if (userId.isNotEmpty()) {
                Firebase.analytics.setUserId(userId)
            }
            Firebase.analytics.logEvent(name) {
                param(FirebaseAnalytics.Param.CONTENT_TYPE, param)
            }
        } catch (e: Exception) {
        }
    }
}
