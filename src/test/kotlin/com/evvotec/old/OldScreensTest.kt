/*
 * Drives the older generation of screens under Robolectric against the in-process ApiServer state,
 * launching each screen from the intent its caller started. Every test first signs in and puts
 * program j8DeEW into the session as both the default and the main program before any screen
 * starts. The next helper waits for a started intent, consumes it, checks its target class and
 * builds that activity from it. returnResult hands a finished screen's result code and intent back
 * to its caller. Assertions then read the stub's JSON state directly to see what the screens sent.
 */
package com.evvotec.old

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.evvotec.AppTest
import com.evvotec.R
import com.evvotec.models.BenefitProgram
import com.evvotec.stubs.ApiServer
import com.evvotec.stubs.BootRoutes
import com.evvotec.stubs.OldRoutes
import com.evvotec.stubs.ScannerHost
import com.evvotec.stubs.child
import com.evvotec.stubs.home
import com.evvotec.stubs.obj
import com.evvotec.stubs.poll
import com.evvotec.stubs.str
import com.evvotec.view.boxes.DetailBoxActivity
import com.evvotec.view.dipoo.DetailProgramActivity
import com.evvotec.view.dipoo.DipooActivity
import com.evvotec.view.explore_program.activities.MainActivity
import com.evvotec.view.filters.activities.FiltersActivity
import com.evvotec.view.load.activities.LoadBenefitDippoActivity
import com.evvotec.view.notifications.activities.NotificationDetailActivity
import com.evvotec.view.preferences.activities.PreferencesActivity
import com.evvotec.view.program_promotions.activities.DetailOfferActivity
import com.evvotec.view.promotions.activities.ListProgramPromotionsByTagActivity
import com.evvotec.view.qr.ShowSuccessCodeActivity
import com.evvotec.view.qr.activities.AddProgramQrCodeActivity
import com.evvotec.view.qr.activities.PointsManualCodeActivity
import com.evvotec.view.qr.activities.PointsQrCodeActivity
import com.evvotec.view.qr.activities.ScanQrCodeActivity
import com.google.gson.Gson
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** More of the old generation's screens, each from its own intent. */
class OldScreensTest : AppTest() {

    private val ana get() = ApiServer.state.userByEmail("ana@example.com")!!
    /**
     * The first promotions section, serialized back to a JSON string because the tag screen takes
     * it as a string extra named "tag".
     */
    private val comida get() = ApiServer.state.data.getAsJsonObject("promotions").getAsJsonArray("sections")[0].toString()

    private fun signInWithProgram() {
        signIn()
        // Builds the program JSON the way the boot routes serve it for this user and parses it
        // into the model the session holds.
        session.defaultBenefitProgram = Gson().fromJson(BootRoutes.programJson(ApiServer.state.program("j8DeEW")!!, ana), BenefitProgram::class.java)
        // Main and default point at the same object, so both session fields name j8DeEW.
        session.mainBenefitProgram = session.defaultBenefitProgram
    }

    /** The activity [from] started (waiting for it), created from that intent as Android would. */
    private fun <T : Activity> next(from: Activity, type: Class<T>) = run {
        // Only peeks, so a screen that starts its next activity asynchronously is waited for
        // before the intent is consumed.
        waitUntil("${type.simpleName} started") { shadowOf(from).peekNextStartedActivity() != null }
        // Consumes the intent, so the following call on the same activity sees the next one
        // started after it.
        val intent = shadowOf(from).nextStartedActivity
        // Fails with both class names if the tap opened some other screen.
        assertEquals(type.name, intent.component?.className)
        // Built from the real intent so its extras reach the new activity; setup runs it through
        // create, start and resume.
        Robolectric.buildActivity(type, intent).setup()
    }

    /** Hands the finished [done]'s result back to [to], as Android does. */
    private fun returnResult(done: Activity, to: Activity) =
        shadowOf(to).receiveResult(done.intent, shadowOf(done).resultCode, shadowOf(done).resultIntent)

    @Test
    fun programDetailShowsTheLevelAndThePromotions() {
        // Program j8DeEW starts at level Azul with 120 points in this seed, which the texts below
        // check.
        signInWithProgram()
        val activity = launch(DetailProgramActivity::class.java).get()
        assertTrue(texts(activity).contains("Azul 120 PTS"))
        assertTrue(texts(activity).contains("te faltan 380 para Plata"))   // Plata's 500 points less her 120, as the menu says
        waitForText(activity, "2x1 en pizzas familiares")
    }

    @Test
    fun myProgramsOpenTheChosenOne() {
        signInWithProgram()
        val activity = launch(DipooActivity::class.java).get()
        waitForText(activity, "Marca Ejemplo")
        // The list shows only the user's programs; Club Market Express is added by scanning in the
        // next test.
        assertFalse(texts(activity).contains("Club Market Express"))
        // the program's card opens it (its cover is what takes the tap)
        generateSequence(findByText(activity.window.decorView, "Marca Ejemplo")) { it.parent as? View }
            .firstNotNullOf { it.findViewById<View>(R.id.img_cover) }.performClick()
        // Opening the card starts the load screen, and the tap has already written the chosen
        // program into the session.
        next(activity, LoadBenefitDippoActivity::class.java)
        assertEquals("j8DeEW", session.defaultBenefitProgram?.uid)
    }

    @Test
    fun scanToAddAProgramAddPointsAndUseAPromotion() {
        signInWithProgram()
        // Granted first so the scanner screens can use the camera.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        val dipoo = launch(DipooActivity::class.java).get()
        click(dipoo, R.id.cardView)
        val add = next(dipoo, AddProgramQrCodeActivity::class.java).get()
        // Sets the code the scanner host will deliver; scan then hands it to the given activity.
        ScannerHost.showQr("prg-market")
        ScannerHost.scan(add)
        waitUntil("program added") { add.isFinishing }
        // Without this the list's result handling never runs, so the newly added program would not
        // appear.
        returnResult(add, dipoo)
        waitForText(dipoo, "Club Market Express")

        val points = launch(PointsQrCodeActivity::class.java).get()
        ScannerHost.showQr("PTS-100")
        ScannerHost.scan(points)
        waitUntil("points added") { points.isFinishing }
        // 120 points before plus the 100 from this code gives 220, read back from the server
        // state.
        assertEquals(220, ana.child("points")!!.get("j8DeEW").asInt)

        val offer = launch(DetailOfferActivity::class.java) { putExtra("offer", "pp-pizza") }.get()
        click(offer, "Usar")
        val scanner = next(offer, ScanQrCodeActivity::class.java)
        ScannerHost.showQr("pl-cayma")
        ScannerHost.scan(scanner.get())
        // pl-cayma is the wrong place for this promotion, so the server's wrong-place message must
        // show.
        waitForText(scanner.get(), OldRoutes.WRONG_PLACE)
        click(scanner.get(), "Aceptar")
        // Cycles the scanner screen through pause and resume after the dialog closes, before the
        // second code is shown.
        scanner.pause().resume()
        ScannerHost.showQr("pl-roma-miraflores")
        ScannerHost.scan(scanner.get())
        waitUntil("promotion used") { scanner.get().isFinishing }
        returnResult(scanner.get(), offer)
        next(offer, ShowSuccessCodeActivity::class.java)
        // Index 0 holds the right place, so the rejected scan left no applied record.
        assertEquals("pl-roma-miraflores", ApiServer.state.data.getAsJsonObject("old").getAsJsonArray("applied")[0].asJsonObject.str("place"))
    }

    @Test
    fun boxDetailShowsItsPromotionsAndWhatIsLeft() {
        signInWithProgram()
        // The box extra is raw JSON with only uid and title; the rest, such as the remaining
        // count, comes from the server.
        val activity = launch(DetailBoxActivity::class.java) { putExtra("box", """{"uid":"box-comida","title":"Box Comida"}""") }.get()
        waitForText(activity, "Te quedan 2 de 2")
        waitForText(activity, "Café americano gratis")
        assertTrue(texts(activity).contains("Box Comida"))
    }

    @Test
    fun filterPromotionsOfASection() {
        signInWithProgram()
        val list = launch(ListProgramPromotionsByTagActivity::class.java) { putExtra("tag", comida) }.get()
        waitForText(list, "2x1 en pizzas familiares")
        click(list, R.id.fab)
        val filters = next(list, FiltersActivity::class.java).get()
        click(filters, "Café")
        click(filters, R.id.btn_filters)
        // The filter screen's result must reach the list for its filtering to run.
        returnResult(filters, list)
        // Both conditions: the café promotion stays and the pizza one goes, so the list is really
        // filtered and not just reloaded.
        waitUntil("filtered") { texts(list).contains("Café americano gratis") && !texts(list).contains("2x1 en pizzas familiares") }
    }

    @Test
    fun promotionsOfATagOpenTheOffer() {
        signInWithProgram()
        val activity = launch(ListProgramPromotionsByTagActivity::class.java) { putExtra("tag", comida) }.get()
        assertTrue(texts(activity).contains("Comida"))
        click(activity, "Café americano gratis")
        assertEquals("pp-cafe", next(activity, DetailOfferActivity::class.java).get().intent.getStringExtra("offer"))

        // Adds two image ads for this program: one with a web link, one pointing at promotion
        // pp-cafe.
        ApiServer.state.home.getAsJsonArray("ads").apply {
            add(obj("uid" to "ad-web", "program" to "j8DeEW", "type" to "IMAGE", "title" to "Visita la web", "link" to "marca.example"))
            add(obj("uid" to "ad-cafe", "program" to "j8DeEW", "type" to "IMAGE", "title" to "Tu café del día", "promotion_uid" to "pp-cafe"))
        }
        // A fresh launch so the screen fetches home again and now receives the banners.
        val withBanners = launch(ListProgramPromotionsByTagActivity::class.java) { putExtra("tag", comida) }.get()
        // The banners' row is inserted above the promotions, which may have come first: the user scrolls up to it
        val list = withBanners.findViewById<RecyclerView>(R.id.rv_promotions)
        waitUntil("the banners' row") {
            list.scrollToPosition(0)
            // Advances the main looper 20 ms so the scroll and any new row are laid out before the
            // text search.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            findByText(list, "Tu café del día") != null
        }
        click(withBanners, "Tu café del día") // the second banner
        // The banner with a promotion_uid opens that promotion, just as tapping the list item did
        // above.
        assertEquals("pp-cafe", next(withBanners, DetailOfferActivity::class.java).get().intent.getStringExtra("offer"))
    }

    @Test
    fun oldNotificationListOpensANotification() {
        signInWithProgram()
        val activity = launch(DipooActivity::class.java).get()
        // Tab index 2 of the bottom bar shows the notification list; !! fails if the bar has fewer
        // tabs.
        activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation).getViewAtPosition(2)!!.performClick()
        click(activity, "¡Bienvenida a Marca Ejemplo!")
        val detail = next(activity, NotificationDetailActivity::class.java).get()
        // The detail screen receives the tapped notification's uid.
        assertEquals("ntf-01", detail.intent.getStringExtra("notification_uid"))
    }

    @Test
    fun oldMenuShowsTheLevelAndThePointsAddedDialog() {
        signInWithProgram()
        val menu = launch(MainActivity::class.java) { putExtra("fragment", 3) }.get()
        waitForText(menu, "Te faltan 380 puntos")
        click(menu, R.id.ll_qr)
        val manual = next(menu, PointsManualCodeActivity::class.java).get()
        // Typed by hand the same code as the scan test, so the points go up by 100 again.
        manual.findViewById<android.widget.EditText>(R.id.et_code).setText("PTS-100")
        click(manual, R.id.btn_validate)
        waitUntil("points added") { manual.isFinishing }
        // The menu shows the points-added dialog only after receiving this result.
        returnResult(manual, menu)
        waitForText(menu, "Se han validado correctamente tus puntos")
        // 380 missing before, less the 100 just added, leaves 280.
        waitForText(menu, "Te faltan 280 puntos")
    }

    @Test
    fun setPreferences() {
        signInWithProgram()
        val activity = launch(PreferencesActivity::class.java).get()
        waitForText(activity, "¿Qué promociones te interesan?")
        click(activity, "Comida")
        click(activity, R.id.btn_send)
        // The screen finishes only after sending the answers.
        waitUntil("sent") { activity.isFinishing }
        val response = ApiServer.state.poll("zWVAe8")!!.getAsJsonArray("responses")[0].asJsonObject
        // The tapped "Comida" option must be stored as o-pref-1 in the first response's first
        // answer of poll zWVAe8.
        assertEquals("o-pref-1", response.getAsJsonArray("answer")[0].asJsonObject.getAsJsonArray("marked")[0].asString)
    }
}
