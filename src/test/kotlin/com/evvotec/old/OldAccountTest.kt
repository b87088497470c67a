/*
 * Tests the old account screens one activity at a time, each launched from its own intent with the
 * extras it reads, rather than through the app's navigation. Most tests sign in first and put what
 * the screen needs into the session (app config, default program) before launching it. Outcomes
 * are read from the stub server's state (users, devices, outbox, stored locations) and from the
 * session. The tracking test starts the service directly and feeds it a simulated GPS fix.
 */
package com.evvotec.old

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.widget.CheckBox
import android.widget.EditText
import com.evvotec.AppTest
import com.evvotec.R
import com.evvotec.models.App
import com.evvotec.models.BenefitProgram
import com.evvotec.service.location.TrackingService
import com.evvotec.stubs.ApiServer
import com.evvotec.stubs.BootRoutes
import com.evvotec.stubs.OldRoutes
import com.evvotec.stubs.child
import com.evvotec.stubs.str
import com.evvotec.view.areas.activities.ListAreasActivity
import com.evvotec.view.profile.activities.EditProfileActivity
import com.evvotec.view.recovery_password.RecoveryPasswordActivity
import com.evvotec.view.register.activities.RegisterWithEmailActivity
import com.evvotec.view.transfer.activities.TransferFormActivity
import com.evvotec.view.transfer.activities.TransferVerifyActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The old account screens, each from its own intent. */
class OldAccountTest : AppTest() {

    @Test
    fun registerWithEmailSignsTheMemberIn() {
        // The document extras identify the member being registered; only the email and the terms
        // box are filled in on screen.
        val activity = launch(RegisterWithEmailActivity::class.java) {
            putExtra("document_number", "45678912"); putExtra("document_type", "NATIONAL_ID")
        }.get()
        activity.findViewById<EditText>(R.id.et_email).setText("luis@example.com")
        activity.findViewById<CheckBox>(R.id.cb_terms).isChecked = true
        click(activity, R.id.btn_update)
        // Registering ends with a signed-in session, with no separate sign-in step.
        waitUntil("signed in") { session.isLogin() }
        // The first name is not typed here; it is read back from the server's user for this email.
        assertEquals("Luis", ApiServer.state.userByEmail("luis@example.com")!!.str("first_name"))
        assertEquals("45678912", session.userBederr?.document_number)
        // Registering also stores a device for push under this user.
        waitUntil("push token registered") { ApiServer.state.devices.any { it.str("user") == "luis@example.com" } }
    }

    @Test
    fun recoverPasswordOfAnUnknownEmailIsRefused() {
        val activity = launch(RecoveryPasswordActivity::class.java).get()
        activity.findViewById<EditText>(R.id.et_email).setText("nobody@example.com")
        click(activity, R.id.btn_send)
        waitForText(activity, "No se pudo enviar el mail")
        // The refusal leaves no mail for the unknown address in the outbox.
        assertTrue(ApiServer.state.outbox.none { it.str("to") == "nobody@example.com" })
    }

    @Test
    fun editProfileSavesTheNewName() {
        signIn()
        val activity = launch(EditProfileActivity::class.java).get()
        activity.findViewById<EditText>(R.id.et_first_name).setText("Anita")
        click(activity, R.id.btn_update)
        waitForText(activity, "Tus datos fueron guardados correctamente")
        // The server's user now has the edited first name.
        assertEquals("Anita", ApiServer.state.userByEmail("ana@example.com")!!.str("first_name"))
    }

    @Test
    fun chooseTheArea() {
        signIn()
        // The session's app is filled from the server's app JSON before the area list is launched.
        session.app = Gson().fromJson(ApiServer.state.appJson(), App::class.java)
        val activity = launch(ListAreasActivity::class.java).get()
        waitForText(activity, "Arequipa")
        click(activity, "Arequipa")
        waitUntil("area saved") { activity.isFinishing }
        // Choosing Arequipa saves pe-arequipa both on the server and in the session.
        assertEquals("pe-arequipa", ApiServer.state.userByEmail("ana@example.com")!!.str("area"))
        assertEquals("pe-arequipa", session.area?.uid)
    }

    @Test
    fun transferVerifiesTheMemberAndRefusesAnUnknownDocument() {
        signIn()
        val state = ApiServer.state
        // The transfer screen gets a default program built the way the boot routes build it for
        // this user.
        session.defaultBenefitProgram = Gson().fromJson(
            BootRoutes.programJson(state.program("j8DeEW")!!, state.userByEmail("ana@example.com")!!), BenefitProgram::class.java)
        // The offer extra is empty.
        val activity = launch(TransferVerifyActivity::class.java) { putExtra("offer", "") }.get()
        activity.findViewById<EditText>(R.id.et_dni).setText("87654321")
        click(activity, R.id.btn_send)
        // A document that belongs to no member gets the NOT_A_MEMBER answer.
        waitForText(activity, OldRoutes.NOT_A_MEMBER)
        activity.findViewById<EditText>(R.id.et_dni).setText("45678912")
        click(activity, R.id.btn_send)
        // peek leaves the intent queued, so the next line can still take it and check its class
        // and document.
        waitUntil("transfer form") { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(TransferFormActivity::class.java.name, next.component?.className)
        assertEquals("45678912", next.getStringExtra("document_number"))
    }

    @Test
    fun trackingReportsTheCurrentLocation() {
        signIn()
        // the app asks for these with the location ones (TrackingUtility) before it tracks
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS)
        val intent = Intent(context, TrackingService::class.java).setAction("ACTION_START_OR_RESUME_SERVICE")
        // Creates the service and gives it the start command with flags 0 and start id 1.
        Robolectric.buildService(TrackingService::class.java, intent).create().startCommand(0, 1)
        // Waits until the service reports tracking before a location is fed to it.
        waitUntil("tracking") { TrackingService.isTracking.value == true }
        val manager = context.getSystemService(LocationManager::class.java)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -12.05; longitude = -77.04; time = System.currentTimeMillis() })
        waitUntil("location reported") { ApiServer.state.userByEmail("ana@example.com")!!.child("current_location") != null }
        // A delta of 0.0 requires exactly the latitude that was sent.
        assertEquals(-12.05, ApiServer.state.userByEmail("ana@example.com")!!.child("current_location")!!.get("latitude").asDouble, 0.0)
    }
}
