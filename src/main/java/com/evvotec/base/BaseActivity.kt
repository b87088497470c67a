/*
 * Base screen that reports each lifecycle step, user interaction and fragment visibility to the
 * application object, and offers message helpers and two non-cancelable session-expiry dialogs.
 * Each dialog raises the application's expiration-visible flag and is kept in a field, so
 * goToSplash can dismiss it, clear that flag, close the session and restart at BaseMainActivity in
 * a fresh task.
 */
package com.evvotec.base

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import com.evvotec.R
import com.evvotec.application.BederrApplication
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.util.SessionManager
import com.evvotec.util.Util_Fonts

open class BaseActivity :
    AppCompatActivity(), BaseFragment.OnVisibleFragment {

    /**
     * Set in onCreate. Every lifecycle override below reads it, so none of them may run before
     * that assignment.
     */
    private lateinit var myApplication:BederrApplication

    /**
     * Holds only the latest session dialog. Each new dialog overwrites it, so goToSplash dismisses
     * only that one.
     */
    private var dialog: AlertDialog? = null

    /** Aplica la fuente semibold al título de la toolbar */
    fun applyFontForToolbarTitle(context: Activity) {
        // Scans the toolbar's children for the TextView whose text equals the toolbar title and
        // stops at the first match. If none matches, nothing changes.
        for (i in 0 until findViewById<Toolbar>(R.id.toolbar).childCount) {
            val view = findViewById<Toolbar>(R.id.toolbar).getChildAt(i)
            if (view is TextView && view.text == findViewById<Toolbar>(R.id.toolbar).title) {
                view.typeface = Util_Fonts.setFontSemiBold(context)
                break
            }
        }
    }

    fun goToSplash() {
        dialog?.dismiss()
        SessionManager(applicationContext).closeSession()
        BederrApplication.setVisibleDialogExpiration(false)
        val intent = Intent(this, BaseMainActivity::class.java)
        // CLEAR_TASK with NEW_TASK drops every activity in the current task, so back cannot return
        // to a screen of the closed session.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the application object is of another type.
        myApplication = application as BederrApplication
    }

    override fun onDestroy() {
        super.onDestroy()
        myApplication.onActivityDestroyed(this)
    }

    override fun onPause() {
        super.onPause()
        myApplication.onActivityPaused(this)
    }

    override fun onResume() {
        super.onResume()
        myApplication.onActivityResumed(this)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        myApplication.onActivitySaveInstanceState(this, outState)
    }

    override fun onStart() {
        super.onStart()
        myApplication.onActivityStarted(this)
    }

    override fun onStop() {
        super.onStop()
        myApplication.onActivityStopped(this)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Every touch or key event reaches this method, so the application call runs on each
        // interaction.
        myApplication.isInBackgroundOrForeground(this)
    }

    /**
     * BaseFragment.onResume calls this, so resuming a child fragment counts like a user
     * interaction.
     */
    override fun onVisibleToUser() {
        myApplication.isInBackgroundOrForeground(this)
    }

    fun showDialogMessage(title: String, text: String, onDismiss: () -> Unit = {}) {
        AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
            .setTitle(title)
            .setMessage(text)
            .setPositiveButton("Aceptar") { dialog, _ -> dialog.dismiss() }
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setOnDismissListener { onDismiss() }
            .show()
    }

    /**
     * With a container, shows a long snackbar with white message and action text. With null, it
     * falls back to a long toast on the application context.
     */
    fun showMessage(container: View?, message: String) {
        if (container != null) {
            val snackBar = Snackbar.make(container, message, Snackbar.LENGTH_LONG)
            snackBar.setActionTextColor(Color.WHITE)
            val snackBarView = snackBar.view
            val textView = snackBarView.findViewById<View>(
                R.id.snackbar_text
            ) as? TextView
            textView?.setTextColor(Color.WHITE)
            snackBar.show()
        } else {
            Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
        }
    }

    open fun showMessageError(message: String) {
        // If the layout has no coordinatorLayout view, or that view is another type, container
        // becomes null and the message shows as a toast.
        val container = findViewById<View>(com.repsol.repsolyou.R.id.coordinatorLayout)
        showMessage(container as? CoordinatorLayout, message)
    }

    fun showMessageSessionBackground() {
        // Raised before the dialog is shown. Its only button leads to goToSplash, which clears the
        // flag again.
        BederrApplication.setVisibleDialogExpiration(true)
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setCancelable(false)
        alertDialog.setTitle(getString(R.string.session_title_background))
        alertDialog.setMessage(getString(R.string.session_message_background))
        alertDialog.setPositiveButton(
            getString(R.string.ok)
        ) { _, _ -> goToSplash() }
        dialog = alertDialog.create()
        dialog!!.show()
    }

    fun showMessageSessionForeground() {
        BederrApplication.setVisibleDialogExpiration(true)
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setCancelable(false)
        alertDialog.setTitle(getString(R.string.session_title_foreground))
        alertDialog.setMessage(getString(R.string.session_message_foreground))
        alertDialog.setNegativeButton(
            getString(R.string.cancel)
        ) { _, _ -> goToSplash() }
        // Accept clears the flag and has the application validate the session again instead of
        // logging out. Cancel logs out through goToSplash.
        alertDialog.setPositiveButton(
            getString(R.string.accept)
        ) { _, _ ->
            BederrApplication.setVisibleDialogExpiration(false)
            myApplication.validateExpireSession(this)
        }
        dialog = alertDialog.create()
        dialog!!.show()
    }

}
