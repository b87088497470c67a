/*
 * Base activity that locks portrait orientation, forwards its lifecycle callbacks to the
 * application object, and offers shared helpers for snackbars, toasts, alert dialogs, a loading
 * dialog and Firebase analytics. On resume, a blocking session-expiry dialog may appear, and its
 * buttons lead to logout. Logout fetches the messaging token, asks the menu view model to
 * unsubscribe it, then clears the session and restarts at BaseMainActivity in a fresh task. The
 * expiration flag in the application companion is set while an expiry dialog is up and cleared
 * when the user leaves through logout or accepts.
 */
package com.evvotec.presentation.base

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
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
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.evvotec.R
import com.evvotec.application.BederrApp
import com.evvotec.application.BederrApplication
import com.evvotec.application.BederrApplication.Companion.setVisibleDialogExpiration
import com.evvotec.base.BaseFragment
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.menu.MenuViewModel
import com.evvotec.presentation.places.dialog.LoadingDialog
import com.evvotec.util.SessionManager
import com.evvotec.util.Util_Fonts

open class RxBaseActivity : AppCompatActivity(), BaseFragment.OnVisibleFragment {
    /**
     * Starts null, so every forwarded callback uses ?. and does nothing until setMyApplication has
     * cast and cached the application.
     */
    private var myApplication: BederrApplication? = null
    /**
     * Holds the latest session dialog, so goToMainActivity and onDestroy can dismiss it.
     */
    private var dialog: AlertDialog? = null
    private val TAG_LOGIN_DIALOG = "LoadingDialog"
    /**
     * Null means no loading dialog is held. A kept instance is reused with the message it was
     * first created with, until dismissLoadingDialog clears it.
     */
    private var loading: LoadingDialog? = null
    private var sessionManager: SessionManager? = null
    private lateinit var menuViewModel: MenuViewModel

    /**
     * Clears the session, closes an open session dialog and resets the expiration flag. NEW_TASK
     * with CLEAR_TASK then removes every activity in the task before BaseMainActivity starts, and
     * this activity finishes.
     */
    private fun goToMainActivity() {
        sessionManager?.closeSession()
        dialog?.run {
            if (isShowing)
                dismiss()
        }
        setVisibleDialogExpiration(false)
        val intentSplash = Intent(this, BaseMainActivity::class.java)
        intentSplash.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intentSplash)
        finish()
    }

    private fun setMyApplication() {
        if (myApplication == null) {
            myApplication = application as BederrApplication
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setMyApplication()
        sessionManager = SessionManager(applicationContext)
        // menuViewModel is lateinit and onResume reads it, so subclasses must call super.onCreate
        // before the first resume.
        this.menuViewModel = ViewModelProvider(this, ViewModelLoadFactory(this))[MenuViewModel::class.java]
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
        myApplication?.onActivityDestroyed(this)
    }

    override fun onPause() {
        super.onPause()
        myApplication?.onActivityPaused(this)
    }

    override fun onRestart() {
        super.onRestart()
        setMyApplication()
    }

    override fun onResume() {
        super.onResume()
        myApplication?.onActivityResumed(this)
        // The dialog appears only when BederrApp.from gives REPSOL for this package name, the user
        // is logged in and verifyTimeSession returns false.
        if (BederrApp.from("com.repsol.repsolyou") == BederrApp.REPSOL && (menuViewModel.getUserIsLogin() && !menuViewModel.verifyTimeSession()))
            showMessageSessionBackground()
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        myApplication?.onActivitySaveInstanceState(this, outState)
    }

    override fun onStart() {
        super.onStart()
        myApplication?.onActivityStarted(this)
    }

    override fun onStop() {
        super.onStop()
        myApplication?.onActivityStopped(this)
    }

    /**
     * Every touch, and every onVisibleToUser report from a fragment, asks the application to
     * re-check background or foreground state.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        myApplication?.isInBackgroundOrForeground(this)
    }

    override fun onVisibleToUser() {
        myApplication?.isInBackgroundOrForeground(this)
    }

    /**
     * Walks the toolbar's direct children and sets a semi-bold font on the first TextView whose
     * text equals the toolbar title. It does nothing if no child matches. The layout must contain
     * a Toolbar with id toolbar.
     */
    fun applyFontForToolbarTitle(context: Activity) {
        for (i: Int in 0 until findViewById<Toolbar>(R.id.toolbar).childCount) {
            val view = findViewById<Toolbar>(R.id.toolbar).getChildAt(i)
            if (view is TextView) {
                if (view.text == findViewById<Toolbar>(R.id.toolbar).title) {
                    view.typeface = Util_Fonts.setFontSemiBold(context)
                    break
                }
            }
        }
    }

    fun dismissLoadingDialog() {
        loading?.let {
            it.dismiss()
            loading = null
        }
    }

    fun firebaseLogEvent(
        name: String,
        param: String,
        userId: String,
    ) {
        // Sets the user id first, then logs the event with param as its content type. Any
        // exception is swallowed, so analytics never reach the caller.
        try {
            Firebase.analytics.setUserId(userId)
            Firebase.analytics.logEvent(name) {
                param(FirebaseAnalytics.Param.CONTENT_TYPE, param)
            }
        } catch (e: Exception) {
            // Analytics failures are ignored
        }

    }

    fun logout() {
        // Every outcome of the token fetch, success or failure, reaches goToMainActivity.
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (!it.isSuccessful) {
                if (it.isCanceled) goToMainActivity()
                return@addOnCompleteListener
            }
            val token = it.result
            // A null token is sent as an empty string.
            menuViewModel.unsubscribeNotification(token ?: "")
            goToMainActivity()
        }.addOnFailureListener {
            goToMainActivity()
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps. The callback runs only from the
     * Aceptar button, after the dialog is dismissed.
     */
    fun showDialogMessage(title: String, text: String, positiveButton: () -> Unit) {
        MaterialAlertDialogBuilder(this)
            .setTitle(title)
            .setMessage(text)
            .setPositiveButton("Aceptar") { dialog, _ ->
                dialog.dismiss()
                positiveButton()
            }
            .setCancelable(false)
            .show()
    }

    fun showLoadingDialog(message: String = "") {
        // If an instance already exists, it is shown again with its original message, and the
        // message argument is ignored.
        if (loading == null) loading = LoadingDialog.newInstance(message)
        loading?.let { dialog ->
            supportFragmentManager.beginTransaction().remove(dialog).commit()
            dialog.show(supportFragmentManager, TAG_LOGIN_DIALOG)
        }
    }

    fun showMessage(container: View?, message: String) {
        val snack: Snackbar
        // With a container, the message is shown as a long snackbar with white text. Without one,
        // it falls back to a long toast on the application context.
        if (container != null) {
            snack = Snackbar.make(container, message, Snackbar.LENGTH_LONG)
            snack.setActionTextColor(Color.WHITE)
            // as? gives null if the text view is missing or of another type, and then only the
            // recoloring is skipped.
            val mainTextView = snack.view.findViewById<View>(R.id.snackbar_text) as? TextView
            if (mainTextView != null) {
                mainTextView.setTextColor(Color.WHITE)
            }
            snack.show()
        } else {
            Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
        }
    }

    open fun showMessageError(message: String) {
        // The view is looked up by an id from com.repsol.repsolyou.R. If it is absent or not a
        // CoordinatorLayout, the message becomes a toast.
        val view = findViewById<View>(com.repsol.repsolyou.R.id.coordinatorLayout)
        showMessage(view as? CoordinatorLayout, message)
    }

    /**
     * Sets the expiration flag and shows a non-cancelable dialog whose only button logs out. It
     * replaces the dialog field.
     */
    fun showMessageSessionBackground() {
        setVisibleDialogExpiration(true)
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle(getString(R.string.session_title_background))
        builder.setMessage(getString(R.string.session_message_background))
        builder.setPositiveButton(getString(R.string.ok)) { dialogInterface, i -> logout() }

        dialog?.dismiss()
        dialog = builder.create()
        dialog?.show()
    }

    /**
     * Cancel logs out. Accept clears the expiration flag and asks the application to validate
     * session expiry again for this activity.
     */
    fun showMessageSessionForeground() {
        setVisibleDialogExpiration(true)
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle(getString(R.string.session_title_foreground))
        builder.setMessage(getString(R.string.session_message_foreground))
        builder.setNegativeButton(
            getString(R.string.cancel)
        ) { dialogInterface, i -> logout() }
        builder.setPositiveButton(
            getString(R.string.accept)
        ) { dialogInterface, i ->
            setVisibleDialogExpiration(false)
            myApplication?.validateExpireSession(this)
        }
        dialog = builder.create()
        dialog!!.show()
    }

    /**
     * Short toast on the activity context, unlike the long application-context toast used by
     * showMessage.
     */
    fun showToast(message: String){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

}
