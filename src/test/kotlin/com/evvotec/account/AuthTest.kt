/*
 * Runs the sign-in, recovery, logout and registration flows against the API server, starting most
 * tests signed out so that boot shows the landing screen. The server's app settings choose the
 * sign-in methods: a test can replace them before launching, for example with document sign-in
 * only, and boot then opens that screen instead. Each test types into the fields, taps, waits for
 * the navigation destination, then checks the session and the server's records: users, registered
 * devices and the outbox. The logout tests sign in first and follow the restart the app asks for.
 */
package com.evvotec.account

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import com.evvotec.AppTest
import com.evvotec.R
import com.evvotec.stubs.ApiServer
import com.evvotec.stubs.AuthRoutes
import com.evvotec.stubs.FacebookHost
import com.evvotec.stubs.obj
import com.evvotec.stubs.str
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Sign in (email, login screen, document, Facebook), recover the password, log out, register. */
class AuthTest : AppTest() {

    private fun type(activity: AppCompatActivity, id: Int, text: String) =
        activity.findViewById<EditText>(id).setText(text)

    /**
     * The layout's error as a string, or null when none is shown.
     */
    private fun error(activity: AppCompatActivity, id: Int) = activity.findViewById<TextInputLayout>(id).error?.toString()

    /**
     * Sets the app settings' list of sign-in methods; Gson's add replaces an existing list of that
     * name. Each test that uses it calls it before launching.
     */
    private fun signInMethods(vararg types: String) =
        ApiServer.state.app.add("signin_methods", JsonArray().apply { types.forEach { add(obj("type" to it)) } })

    /**
     * No signIn here, so the launched app starts signed out on the landing screen.
     */
    private fun landing(): AppCompatActivity = launchApp().also { waitForDestination(it, R.id.landingFragment) }

    @Test
    fun emailSignInRemembersTheEmailAndLandsHome() {
        val activity = landing()
        type(activity, R.id.et_email, "ana@example.com")
        type(activity, R.id.et_password, "secret1")
        // With the switch on, the email is kept in the session after login.
        click(activity, R.id.switch_remember_password)
        click(activity, R.id.btn_login)
        waitForDestination(activity, R.id.homeFragment)
        assertEquals("ana@example.com", session.mailRemember)
        // After login the app registers the device with the server, which records its messaging
        // token.
        assertTrue(ApiServer.state.devices.any { it.str("registration_id") == FirebaseMessaging.DEFAULT_TOKEN })
    }

    @Test
    fun emailSignInChecksItsFieldsAndShowsTheServersRefusal() {
        val activity = landing()
        // Both fields are still empty, so the required-field error shows at once, before any call.
        click(activity, R.id.btn_login)
        assertEquals("Campo obligatorio", error(activity, R.id.input_layout_email))
        // This email has no dot after the at sign and is refused on the screen.
        type(activity, R.id.et_email, "ana@example")
        type(activity, R.id.et_password, "secret1")
        click(activity, R.id.btn_login)
        assertEquals("El valor introducido no es correcto", error(activity, R.id.input_layout_email))
        type(activity, R.id.et_email, "ana@example.com")
        // A wrong password gets through the screen's checks, and the server refuses it with the
        // text the screen shows.
        type(activity, R.id.et_password, "wrong-1")
        click(activity, R.id.btn_login)
        waitForText(activity, AuthRoutes.BAD_CREDENTIALS)
        assertFalse(session.isLogin())
    }

    @Test
    fun separateLoginScreenSignsIn() {
        val activity = landing()
        // The test opens the separate login screen by the graph's action instead of a tap.
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_landingFragment_to_loginFragment)
        waitForDestination(activity, R.id.loginFragment)
        type(activity, R.id.et_email, "ana@example.com")
        type(activity, R.id.et_password, "secret1")
        click(activity, R.id.btn_login)
        waitForDestination(activity, R.id.homeFragment)
    }

    @Test
    fun documentSignInThenSetsAPassword() {
        signInMethods("ONLY_DOCUMENT")
        val activity = launchApp()
        waitForDestination(activity, R.id.loginDocumentFragment)
        // The document number of the seed user, whose record then receives the new password.
        type(activity, R.id.et_document_number, "12345678")
        click(activity, R.id.btn_login)
        waitForDestination(activity, R.id.passwordFragment)
        type(activity, R.id.et_password, "Nueva123")
        type(activity, R.id.et_password2, "Nueva123")
        click(activity, R.id.btn_update_info)
        waitForDestination(activity, R.id.homeFragment)
        assertEquals("Nueva123", ApiServer.state.userByEmail("ana@example.com")!!.str("password"))
    }

    @Test
    fun memberWithoutAccountRegistersFromTheDocument() {
        signInMethods("ONLY_DOCUMENT")
        val activity = launchApp()
        waitForDestination(activity, R.id.loginDocumentFragment)
        // A document number no account holds, so the app offers the member registration screen
        // instead.
        type(activity, R.id.et_document_number, "45678912")
        click(activity, R.id.btn_login)
        waitForDestination(activity, R.id.registerMemberFragment)
        type(activity, R.id.et_email, "luis@example.com")
        // On this screen the register button has the login button's id.
        click(activity, R.id.cb_terms)
        click(activity, R.id.btn_login)
        waitForDestination(activity, R.id.completeInfoFragment)
        val luis = ApiServer.state.userByEmail("luis@example.com")!!
        assertEquals("45678912", luis.str("document_number"))
        // The first name is never typed, so it must come from the server's answer to the document
        // lookup.
        assertEquals("Luis", session.userBederr?.first_name)
    }

    @Test
    fun facebookSignInThroughTheStandIn() {
        // The Facebook button shows only when the settings list that method.
        signInMethods("EMAIL", "FACEBOOK")
        val activity = landing()
        assertTrue(activity.findViewById<View>(R.id.btn_fb).isShown)
        click(activity, R.id.btn_fb)
        // Answers the login that the tap started, as the Facebook app would.
        FacebookHost.answer(activity)
        // The tutorial comes next because no signIn marked it as seen.
        waitForDestination(activity, R.id.tutorialFragment)
        assertEquals("ana@example.com", session.userBederr?.email)
        // The returned Facebook id is stored on the existing user with the same email.
        assertEquals("10150000000000001", ApiServer.state.userByEmail("ana@example.com")!!.str("facebook_uid"))
    }

    @Test
    fun recoverThePasswordByEmail() {
        val activity = landing()
        assertTrue(activity.findViewById<android.widget.Button>(R.id.btn_forget_password).currentTextColor != android.graphics.Color.WHITE)   // readable on the white page
        click(activity, R.id.btn_forget_password)
        waitForDestination(activity, R.id.recoveryPasswordFragment)
        type(activity, R.id.et_email, "ana@example.com")
        click(activity, R.id.btn_send)
        waitUntil("reset mail") { ApiServer.state.outbox.any { it.str("type") == "reset_password" && it.str("to") == "ana@example.com" } }
        waitForText(activity, "Recuperar de Contraseña")
    }

    @Test
    fun logOutFromTheMenu() {
        signIn()
        val activity = launchApp()
        waitForDestination(activity, R.id.homeFragment)
        waitUntil("home's raffles") { activity.findViewById<View>(R.id.fl_content_raffles)?.visibility == View.VISIBLE }
        click(activity, R.id.menuFragment)
        waitForDestination(activity, R.id.menuFragment)
        click(activity, "Cerrar sesión")
        var restarted: android.content.Intent? = null   // once the server has answered the device's unsubscribe (home may have opened its banners first)
        waitUntil("signed out") {
            // Each read of nextStartedActivity consumes one recorded intent, so the found restart
            // is kept and other started activities are skipped.
            restarted = restarted ?: generateSequence { org.robolectric.Shadows.shadowOf(activity).nextStartedActivity }
                .firstOrNull { it.component?.className == com.evvotec.presentation.BaseMainActivity::class.java.name }
            restarted != null
        }
        assertFalse(session.isLogin())
        // Builds the restarted main activity from that intent; with the session closed it must
        // stop at landing.
        val again = org.robolectric.Robolectric.buildActivity(com.evvotec.presentation.BaseMainActivity::class.java, restarted).setup().get()
        waitForDestination(again, R.id.landingFragment)
    }

    @Test
    fun logOutFromTheDrawer() {
        signIn()
        val activity = launchApp()
        waitForDestination(activity, R.id.homeFragment)
        // As the user's swipe leaves it (Robolectric draws no frames for the opening animation)
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        // The drawer's label differs in case from the menu's, and the text match is case
        // sensitive.
        click(activity, "Cerrar Sesión")
        waitUntil("signed out") { !session.isLogin() }
    }

    @Test
    fun registerWithEmailAfterReadingTheTerms() {
        // Adds a segment to the first allowed program, so the segment picker offers it on the
        // register screen.
        ApiServer.state.app.getAsJsonArray("allowed_programs")[0].asJsonObject.getAsJsonArray("segments")
            .add(obj("uid" to "sg-taxi", "name" to "Taxista"))
        val activity = landing()
        click(activity, R.id.btn_register)
        waitForDestination(activity, R.id.registerFragment)
        click(activity, R.id.tv_terms_and_conditions)
        waitForDestination(activity, R.id.infoSiteFragment)
        activity.findNavController(R.id.nav_host_fragment).navigateUp()
        waitForDestination(activity, R.id.registerFragment)
        type(activity, R.id.et_first_name, "Carla")
        type(activity, R.id.et_last_name, "Díaz")
        type(activity, R.id.et_email, "carla@example.com")
        type(activity, R.id.et_password, "Clave123")
        click(activity, R.id.cv_select_segment)
        click(activity, "Taxista")
        // The first try, without the terms box, must show the terms error and create no user.
        click(activity, R.id.btn_register)
        waitForText(activity, activity.getString(R.string.error_terms))
        click(activity, R.id.cb_terms)
        click(activity, R.id.btn_register)
        waitForDestination(activity, R.id.completeInfoFragment)
        assertEquals("Clave123", ApiServer.state.userByEmail("carla@example.com")!!.str("password"))
        // The chosen segment is stored on the new user as a list of uids.
        assertEquals("[\"sg-taxi\"]", ApiServer.state.userByEmail("carla@example.com")!!.get("segments").toString())
    }
}
