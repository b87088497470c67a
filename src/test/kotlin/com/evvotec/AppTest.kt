package com.evvotec

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import com.evvotec.data.api.ApiController
import com.evvotec.models.UserBederr
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.stubs.ApiServer
import com.evvotec.util.SessionManager
import com.evvotec.util.TrackingUtility
import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import retrofit2.Retrofit
import java.time.Duration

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

    /** The app installs EventBus's default instance in onCreate (once per process on a device); every test starts a new app. */
    @After
    fun clearEventBus() {
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Material's SnackbarManager (one per process) keeps a test's last snackbar as shown, as its timeout never runs; a new app has
     *  none. A snackbar shown behind that stale one waits for it, held only weakly, and a garbage collection meanwhile loses it. */
    @After
    fun clearSnackbars() {
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    /** The app's API client and the main looper outlive a test: a call still in flight would post its answer into the next
     *  test's start, before that test's application exists. A test ends once its calls have answered. */
    @After
    fun finishCalls() {
        val retrofit = ApiController::class.java.getDeclaredField("retrofit\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>
        if (!retrofit.isInitialized()) return
        val calls = ((retrofit.value as Retrofit).callFactory() as OkHttpClient).dispatcher
        val end = System.currentTimeMillis() + 30_000
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    /** As Android does at process start (Robolectric only on first use): creates the manifest's content providers. */
    @Before
    fun createProviders() {
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
            .forEach { @Suppress("UNCHECKED_CAST") Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it) }
    }

    /** Signs the seed user with this email in, as a finished login leaves the session, on a device that allowed what the app asks. */
    fun signIn(email: String = "ana@example.com", tutorialSeen: Boolean = true) {
        val state = ApiServer.state
        val user = state.userByEmail(email)!!
        session.openSession(user.get("token").asString, Gson().fromJson(state.userJson(user), UserBederr::class.java))
        if (tutorialSeen) session.finishTutorial()
        shadowOf(context).grantPermissions(*TrackingUtility.getArrayPermissions().toTypedArray())
    }

    /** Starts the app as Android does: the launcher intent, which resolves to BaseMainActivity. */
    fun launchApp(extras: Intent.() -> Unit = {}): BaseMainActivity {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!.apply(extras)
        return Robolectric.buildActivity(BaseMainActivity::class.java, intent).setup().get()
    }

    /** Starts an activity by its own intent, the way the host would. */
    fun <T : Activity> launch(type: Class<T>, extras: Intent.() -> Unit = {}): ActivityController<T> =
        Robolectric.buildActivity(type, Intent(context, type).apply(extras)).setup()

    /** Runs the main looper (and lets the server's and the IO threads answer) until the condition holds: up to 30 s, as flows of
     *  several server round trips take that long on a busy shared machine. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 30_000, condition: () -> Boolean) {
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

    /** The activity's window and its shown dialogs, bottom to top. */
    fun windows(activity: Activity): List<View> =
        listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }

    /** Every shown text of the activity's window and its dialogs, in order. */
    fun texts(activity: Activity): List<String> = windows(activity).flatMap { texts(it) }

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        else -> emptyList()
    }

    fun waitForText(activity: Activity, text: String) =
        waitUntil("text \"$text\" in ${texts(activity)}") { texts(activity).any { it.contains(text) } }

    /** Waits for a text that a snackbar shows once the one before it has timed out: the clock moves on meanwhile. */
    fun waitForSnackbar(activity: Activity, text: String) = waitUntil("snackbar \"$text\"") {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        texts(activity).any { it.contains(text) }
    }

    /** Lets the snackbar with this text time out, as a user reads it, before a test brings the next one: Material holds a
     *  snackbar shown over another only weakly until that one has gone, so a garbage collection meanwhile loses it. */
    fun waitForSnackbarGone(activity: Activity, text: String) = waitUntil("snackbar \"$text\" gone") {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        texts(activity).none { it.contains(text) }
    }

    fun findByText(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text?.toString()?.contains(text) == true -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findByText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Clicks the view with this text (its clickable parent, or its row in a list) once it shows, as a user taps it. */
    fun click(activity: Activity, text: String) {
        var shown: View? = null
        waitUntil("\"$text\" on the screen") { shown = windows(activity).reversed().firstNotNullOfOrNull { findByText(it, text) }; shown != null }
        val found = shown!!
        val list = found.parent as? AdapterView<*>
        if (list != null) list.performItemClick(found, list.getPositionForView(found), 0L)
        else generateSequence(found) { it.parent as? View }.first { it.isClickable }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun click(activity: Activity, id: Int) {
        waitUntil("${activity.resources.getResourceEntryName(id)} shown") { activity.findViewById<View>(id)?.isShown == true }
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
