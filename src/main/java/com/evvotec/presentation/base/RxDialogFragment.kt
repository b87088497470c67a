/*
 * Dialog-based counterpart of the fragment base: it shares the same loading-dialog lifecycle,
 * message dialog and event logging, but has no host callback or navigation helpers. Only one field
 * is kept, the cached loading dialog, which is created on the first show and cleared on dismiss.
 */
package com.evvotec.presentation.base

import androidx.fragment.app.DialogFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.evvotec.presentation.places.dialog.LoadingDialog

open class RxDialogFragment : DialogFragment() {

    private var loading: LoadingDialog? = null
    private val TAG_LOGIN_DIALOG = "LoadingDialog"

    fun showLoadingDialog(message: String = "") {
        // The message is fixed when the instance is created, so later calls reuse it until
        // dismissLoadingDialog resets the field.
        if (loading == null) {
            loading = LoadingDialog.newInstance(message)
        }
        loading?.let {
            requireActivity().supportFragmentManager
                .beginTransaction()
                .remove(it)
                .commit()
            it.show(requireActivity().supportFragmentManager, TAG_LOGIN_DIALOG)
        }
    }

    fun dismissLoadingDialog() {
        loading?.dismiss()
        loading = null
    }

    /**
     * Unlike the fragment version, this variant never sets an analytics user id.
     */
    fun firebaseLogEvent(name: String, param: String) {
        try {
            Firebase.analytics.logEvent(name) {
                param(FirebaseAnalytics.Param.CONTENT_TYPE, param)
            }
        } catch (e: Exception) {
        }
    }

    fun showDialogMessage(title: String, text: String) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setMessage(text)
            .setPositiveButton("Aceptar") { di, _ ->
                di.dismiss()
            }
            .setCancelable(false)
            .show()
    }
}
