package com.evvotec

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import com.evvotec.models.UserBederr
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.stubs.ApiServer
import com.evvotec.util.SessionManager
import com.google.gson.Gson
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Base of the app's tests: the API stand-in server, the seed user's session, launching and reading screens. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val context get() = RuntimeEnvironment.getApplication()
    val session get() = SessionManager(context)

    @Before
    fun startServer() {
        ApiServer.start()
        ApiServer.reset()
    }

    /** Signs the seed user with this email in, as a finished login leaves the session. */
    fun signIn(email: String = "ana@example.com") {
        val state = ApiServer.state
        val user = state.userByEmail(email)!!
        session.openSession(user.get("token").asString, Gson().fromJson(state.userJson(user), UserBederr::class.java))
        session.finishTutorial()
    }

    /** Starts the app as Android does: the launcher intent, which resolves to BaseMainActivity. */
    fun launchApp(extras: Intent.() -> Unit = {}): BaseMainActivity {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!.apply(extras)
        return Robolectric.buildActivity(BaseMainActivity::class.java, intent).setup().get()
    }

    /** Starts an activity by its own intent, the way the host would. */
    fun <T : Activity> launch(type: Class<T>, extras: Intent.() -> Unit = {}): ActivityController<T> =
        Robolectric.buildActivity(type, Intent(context, type).apply(extras)).setup()

    /** Runs the main looper (and lets the server's and the IO threads answer) until the condition holds. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun destination(activity: AppCompatActivity, host: Int = R.id.nav_host_fragment): Int? =
        activity.findNavController(host).currentDestination?.id

    fun waitForDestination(activity: AppCompatActivity, id: Int, host: Int = R.id.nav_host_fragment) =
        waitUntil("destination ${activity.resources.getResourceEntryName(id)}") { destination(activity, host) == id }

    /** Every shown text of the activity's window, in order. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        else -> emptyList()
    }

    fun waitForText(activity: Activity, text: String) =
        waitUntil("text \"$text\" in ${texts(activity)}") { texts(activity).any { it.contains(text) } }

    fun findByText(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text?.toString()?.contains(text) == true -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findByText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Clicks the shown view with this text (or its clickable parent), as a user taps it. */
    fun click(activity: Activity, text: String) {
        var view: View? = findByText(activity.window.decorView, text) ?: run { fail("no \"$text\" in ${texts(activity)}"); null }
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
