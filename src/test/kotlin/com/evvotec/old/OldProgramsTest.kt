/*
 * Tests the old generation's screens, each launched from its own intent: other programs, points,
 * manual codes, the explorer home, the tutorial, and the web and image viewers. signInWithProgram
 * puts a default program into the session before a launch. The private helpers read the seed user
 * fresh from the stub server, get the fragment in the content frame, and find a list row from its
 * text. Server effects are checked on the seed user's points object, and screen changes by the
 * fragment type in the content frame or by the intents an activity started.
 */
package com.evvotec.old

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.evvotec.AppTest
import com.evvotec.R
import com.evvotec.models.BenefitProgram
import com.evvotec.service.bus.NotificationService
import com.evvotec.stubs.ApiServer
import com.evvotec.stubs.BootRoutes
import com.evvotec.stubs.OldRoutes
import com.evvotec.stubs.child
import com.evvotec.view.common.WebActivity
import com.evvotec.view.explore_program.activities.ImageActivity
import com.evvotec.view.explore_program.activities.MainActivity
import com.evvotec.view.explore_program.fragments.ExplorerProgramPromotionsFragment
import com.evvotec.view.menu.MenuFragment
import com.evvotec.view.points.activities.ListPointsActivity
import com.evvotec.view.programs.OtherProgramsActivity
import com.evvotec.view.qr.activities.PointsManualCodeActivity
import com.evvotec.view.tutorial.TutorialActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The old generation's screens, each from its own intent. */
class OldProgramsTest : AppTest() {

    /**
     * A getter, so each use looks the user up again and each wait sees the latest server state.
     */
    private val ana get() = ApiServer.state.userByEmail("ana@example.com")!!

    /**
     * Signs in and sets the session's default program to program j8DeEW, as the boot routes render
     * it for the seed user.
     */
    private fun signInWithProgram() {
        signIn()
        session.defaultBenefitProgram = Gson().fromJson(BootRoutes.programJson(ApiServer.state.program("j8DeEW")!!, ana), BenefitProgram::class.java)
    }

    /**
     * The fragment currently in the content frame, or null when none is attached.
     */
    private fun content(activity: FragmentActivity) = activity.supportFragmentManager.findFragmentById(R.id.layout_content_frame)

    /**
     * Climbs from the view showing the text through its parents to the first one that holds a
     * btn_added. The sequence ends at the first parent that is not a View, and first throws if no
     * ancestor has the button.
     */
    private fun row(activity: Activity, text: String): View =
        generateSequence(findByText(activity.window.decorView, text)) { it.parent as? View }.first { it.findViewById<View>(R.id.btn_added) != null }

    @Test
    fun otherProgramsJoinAndLeave() {
        signInWithProgram()
        val activity = launch(OtherProgramsActivity::class.java).get()
        waitForText(activity, "Club Market Express")
        // The same button joins here and, pressed again later, asks to leave.
        row(activity, "Club Market Express").findViewById<View>(R.id.btn_added).performClick()
        waitForText(activity, "ha sido añadido a su lista")
        // Joining adds a prg-market key to the user's points.
        assertTrue(ana.child("points")!!.has("prg-market"))
        click(activity, "Aceptar")
        row(activity, "Club Market Express").findViewById<View>(R.id.btn_added).performClick()
        waitForText(activity, "Desea eliminar este programa")
        click(activity, "Aceptar")
        // Leaving removes that key again.
        waitUntil("program left") { !ana.child("points")!!.has("prg-market") }
    }

    @Test
    fun myPoints() {
        signInWithProgram()
        val activity = launch(ListPointsActivity::class.java).get()
        waitForText(activity, "Estación Miraflores")
        // Points are shown with a pts. suffix.
        assertTrue(texts(activity).contains("120 pts."))
    }

    @Test
    fun addPointsByTypingTheCodeAndAnUnknownCodeIsRefused() {
        signInWithProgram()
        val activity = launch(PointsManualCodeActivity::class.java).get()
        // An unknown code gets WRONG_CODE, and its dialog is dismissed before a valid code is
        // tried.
        activity.findViewById<EditText>(R.id.et_code).setText("NOPE-1")
        click(activity, R.id.btn_validate)
        waitForText(activity, OldRoutes.WRONG_CODE)
        click(activity, "Aceptar")
        activity.findViewById<EditText>(R.id.et_code).setText("PTS-100")
        click(activity, R.id.btn_validate)
        waitUntil("points added") { activity.isFinishing }
        // The valid code brings the j8DeEW balance to 220, and the activity returns the success
        // message in its result intent.
        assertEquals(220, ana.child("points")!!.get("j8DeEW").asInt)
        assertEquals("Se han validado correctamente tus puntos", shadowOf(activity).resultIntent.getStringExtra("message"))
    }

    @Test
    fun explorerHomeShowsTheUnreadBadgeAndSwitchesTabs() {
        signInWithProgram()
        // Creates the notification service before the main activity is launched.
        Robolectric.buildService(NotificationService::class.java).create()
        val activity = launch(MainActivity::class.java).get()
        // Drains the started services until one is the notification service; generateSequence
        // stops at the first null.
        assertTrue(generateSequence { shadowOf(context).nextStartedService }.any { it.component?.className == NotificationService::class.java.name })
        waitUntil("explorer") { content(activity) is ExplorerProgramPromotionsFragment }
        val bar = activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation)
        // The badge of the third tab, counted from 0, must get some text.
        val badge = bar.getViewAtPosition(2)!!.findViewById<TextView>(R.id.bottom_navigation_notification)
        waitUntil("badge") { badge.text.isNotEmpty() }
        // The fourth tab switches the content to the menu.
        bar.getViewAtPosition(3)!!.performClick()
        waitUntil("menu") { content(activity) is MenuFragment }
    }

    @Test
    fun tutorialLeadsToTheOldHomeAndItsFragmentExtraOpensTheMenu() {
        signInWithProgram()
        val tutorial = launch(TutorialActivity::class.java).get()
        // the activity's own close button, the only one: the slides hold no button that nothing binds
        fun all(v: View): Sequence<View> = sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { all(g.getChildAt(it)) } } ?: emptySequence())
        // single fails unless exactly one view has that id.
        all(tutorial.window.decorView).single { it.id == R.id.btn_close }.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(tutorial).nextStartedActivity.component?.className)
        // A fragment extra of 3 opens the main activity on the menu.
        val menu = launch(MainActivity::class.java) { putExtra("fragment", 3) }.get()
        waitUntil("menu") { content(menu) is MenuFragment }
        // The menu's points row opens the points list.
        click(menu, R.id.ll_points)
        assertEquals(ListPointsActivity::class.java.name, shadowOf(menu).nextStartedActivity.component?.className)
    }

    @Test
    fun webPageAndImageViewer() {
        val web = launch(WebActivity::class.java) { putExtra("title", "Términos"); putExtra("url", "https://app.example/terms") }.get()
        assertTrue(texts(web).contains("Términos"))
        // The web view's last loaded URL must be the url extra.
        assertEquals("https://app.example/terms", shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        // The image URL points at the stub server.
        val image = launch(ImageActivity::class.java) { putExtra("name", "Promo"); putExtra("url", ApiServer.url + "img.png") }.get()
        assertTrue(texts(image).contains("Promo"))
        // The viewer is still open after launch.
        assertFalse(image.isFinishing)
    }
}
