/*
 * Drives the account screens of the launched app by taps and typing, then checks both what the
 * screens show and what the API server's state holds afterwards: the seed user's JSON record and
 * the outbox of messages it sent. Most tests start from the menu, reached by signing in, launching
 * and waiting for home. Some tests change the seed user's record before launching, so that the app
 * meets a missing document, a missing phone or an unverified email. Waits poll the main looper
 * until the server's answers have been drawn.
 */
package com.evvotec.account

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.evvotec.AppTest
import com.evvotec.R
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.stubs.ApiServer
import com.evvotec.stubs.str
import com.evvotec.view.areas.activities.ListCountryWithAreasActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Profile, password, phone and email verification, delete account, complete-info gate, my ID, city, menu. */
class AccountTest : AppTest() {

    /**
     * Read again on every use, so each check sees the record as the server has left it at that
     * moment. Once the account is deleted the lookup returns null and this getter throws.
     */
    private val ana get() = ApiServer.state.userByEmail("ana@example.com")!!

    /**
     * Replaces the field's whole text in one step, with no key events or focus change.
     */
    private fun type(activity: AppCompatActivity, id: Int, text: String) =
        activity.findViewById<EditText>(id).setText(text)

    /** The signed-in seed user's menu, reached from home by the bottom navigation. */
    private fun menu(): BaseMainActivity {
        // Signs in before launching, so boot finds an open session and goes on to home instead of
        // the sign-in screens.
        signIn()
        val activity = launchApp()
        waitForDestination(activity, R.id.homeFragment)
        // Home's raffles first (HomeFragment draws them through an activity-scoped observer)
        waitUntil("home's raffles") { activity.findViewById<View>(R.id.fl_content_raffles)?.visibility == View.VISIBLE }
        // The bottom navigation item has the menu destination's id, so a click by id taps it.
        click(activity, R.id.menuFragment)
        waitForDestination(activity, R.id.menuFragment)
        return activity
    }

    private fun openProfile(): BaseMainActivity = menu().also {
        // The label is matched by containment in any shown text, and the tap goes to its nearest
        // clickable parent.
        click(it, "Editar perfil")
        waitForDestination(it, R.id.profileFragment)
    }

    @Test
    fun menuShowsTheLevelAndPoints() {
        val activity = menu()
        waitForText(activity, "Nivel Actual: Azul")
        waitForText(activity, "120/500 pts.")
    }

    @Test
    fun editPersonalData() {
        val activity = openProfile()
        click(activity, R.id.cv_select_gender)
        click(activity, "Masculino")
        click(activity, R.id.btn_update_info)
        // The server saves the gender first; the session's copy of the user changes only once the
        // app has handled the answer, so the two are awaited separately.
        waitUntil("gender saved") { ana.str("gender") == "m" }
        waitUntil("session updated") { session.userBederr?.gender == "m" }
    }

    @Test
    fun addTheMissingDocumentFromTheProfile() {
        // Removing the document before the profile opens leaves its type and number for the user
        // to fill in.
        ana.remove("document_number")
        session.closeCompleteData = true // she skipped the complete-info step at the start
        val activity = openProfile()
        click(activity, R.id.cv_select_type)
        click(activity, "Pasaporte")
        type(activity, R.id.et_document_number, "PA123456")
        click(activity, R.id.cv_select_gender)
        click(activity, "Masculino")
        click(activity, R.id.btn_update_info)
        waitUntil("document saved") { ana.str("document_number") == "PA123456" }
        // The type picked by its shown label is saved under its code.
        assertEquals("PASSPORT", ana.str("document_type"))
    }

    @Test
    fun changeTheMobileAndVerifyItWithTheSmsCode() {
        val activity = openProfile()
        type(activity, R.id.et_phone_number, "912345678")
        click(activity, R.id.btn_update_info)
        // The number is typed without a prefix and stored by the server with +51 in front, as this
        // check expects.
        waitUntil("number saved") { ana.str("mobile_number") == "+51912345678" }
        waitForText(activity, activity.getString(R.string.btn_validate))
        click(activity, activity.getString(R.string.btn_validate))
        waitForDestination(activity, R.id.verifyPhoneUserFragment)
        // Each message the server sends is recorded in the outbox with its type and recipient;
        // this one must go to the new number.
        waitUntil("sms sent") { ApiServer.state.outbox.any { it.str("type") == "sms" && it.str("to") == "+51912345678" } }
        waitForText(activity, activity.getString(R.string.success_sent_code))
        // Waiting for the confirmation snackbar to go first keeps the error snackbar that follows
        // from being queued behind it.
        waitForSnackbarGone(activity, activity.getString(R.string.success_sent_code))
        // A code the server refuses, so the number stays unverified.
        enterCode(activity, "000000")
        waitForSnackbar(activity, activity.getString(R.string.error_not_sent_code))
        assertFalse(ana.get("verified_mobile_number").asBoolean)
        // The newest sms in the outbox holds the code the server accepts.
        enterCode(activity, ApiServer.state.outbox.last { it.str("type") == "sms" }.str("code")!!)
        waitForText(activity, "Validación exitosa")
        assertTrue(ana.get("verified_mobile_number").asBoolean)
    }

    private fun enterCode(activity: AppCompatActivity, code: String) {
        val boxes = listOf(R.id.codeOneEdittext, R.id.codeTwoEdittext, R.id.codeThreeEdittext,
            R.id.codeFourEdittext, R.id.codeFiveEdittext, R.id.codeSixEdittext)
        // Types one digit into each of the six boxes, in order; a code shorter than six characters
        // throws, and characters past the sixth are ignored.
        boxes.forEachIndexed { i, id -> type(activity, id, code[i].toString()) }
        click(activity, R.id.confirmButton)
    }

    @Test
    fun changeThePasswordChecksBothFields() {
        val activity = menu()
        click(activity, "Cambiar contraseña")
        waitForDestination(activity, R.id.passwordFragment)
        type(activity, R.id.et_password, "Nueva123")
        type(activity, R.id.et_password2, "Otra1234")
        click(activity, R.id.btn_update_info)
        // The mismatch is checked on the screen when the button is clicked, so the error is read
        // without waiting and nothing reaches the server.
        assertEquals("Los valores no son iguales", activity.findViewById<TextInputLayout>(R.id.input_layout_password2).error)
        type(activity, R.id.et_password2, "Nueva123")
        click(activity, R.id.btn_update_info)
        // The server's record keeps the password as typed, so the check compares it directly.
        waitUntil("password saved") { ana.str("password") == "Nueva123" }
        waitForSnackbar(activity, activity.getString(R.string.message_update_password))
    }

    @Test
    fun deleteTheAccountThenSignOut() {
        val activity = menu()
        click(activity, "Eliminar cuenta")
        waitForDestination(activity, R.id.deleteAccountFragment)
        // Both confirmation boxes are ticked before the action button is pressed.
        click(activity, R.id.deleteAccountFirstFirstCheckBox)
        click(activity, R.id.deleteAccountFirstSecondCheckBox)
        click(activity, R.id.deleteAccountActionButton)
        waitUntil("account deleted") { ApiServer.state.userByEmail("ana@example.com") == null }
        waitForText(activity, "Tu cuenta ha sido eliminada")
        // After the deletion message the same button signs the user out.
        click(activity, R.id.deleteAccountActionButton)
        waitUntil("signed out") { !session.isLogin() }
    }

    @Test
    fun resendTheVerificationEmail() {
        // With the email unverified, the coupons item leads to the verification screen instead.
        ana.addProperty("verified_email", false)
        val activity = menu()
        click(activity, "Mis cupones")
        waitForDestination(activity, R.id.verifyMailUserFragment)
        click(activity, R.id.btn_resend_email)
        waitUntil("mail sent") { ApiServer.state.outbox.any { it.str("type") == "verify_email" && it.str("to") == "ana@example.com" } }
        waitForText(activity, activity.getString(R.string.message_email_sent))
    }

    @Test
    fun completeInfoGateFromTheBootGoesOnHome() {
        // Removed before signIn, so the session's copy, built from the server's record, lacks the
        // phone too, and boot stops at the complete-info screen.
        ana.remove("mobile_number")
        signIn()
        val activity = launchApp()
        waitForDestination(activity, R.id.completeInfoFragment)
        type(activity, R.id.et_phone_number, "812345678")
        click(activity, R.id.btn_save)
        // Awaited rather than asserted at once: this number is refused with the error while the
        // next one is accepted.
        waitUntil("phone refused") { activity.findViewById<TextInputLayout>(R.id.input_layout_phone_number).error == "El valor introducido no es correcto" }
        type(activity, R.id.et_phone_number, "912345678")
        click(activity, R.id.btn_save)
        waitForDestination(activity, R.id.homeFragment)
        assertEquals("+51912345678", ana.str("mobile_number"))
    }

    @Test
    fun myClientIdAsAQr() {
        val activity = menu()
        click(activity, "Mi ID")
        waitForDestination(activity, R.id.idUserFragment)
        // The seed user's nested client object carries the number the QR is drawn from.
        assertNotNull(ana.getAsJsonObject("repsol_client")?.str("repsol_client_number"))
        waitUntil("QR shown") { activity.findViewById<ImageView>(R.id.img_qr).drawable != null }
    }

    @Test
    fun changeCity() {
        val activity = menu()
        click(activity, "Cambiar ciudad")
        // Robolectric only records the started intent, so the test builds the city activity from
        // it itself.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ListCountryWithAreasActivity::class.java.name, intent.component?.className)
        val cities = Robolectric.buildActivity(ListCountryWithAreasActivity::class.java, intent).setup().get()
        waitForText(cities, "Arequipa")
        click(cities, "Arequipa")
        click(cities, "Guardar")
        // The city is saved on the server under its uid, then in the session's area once the
        // activity has finished.
        waitUntil("city saved") { ana.str("area") == "pe-arequipa" }
        waitUntil("activity done") { cities.isFinishing }
        assertEquals("pe-arequipa", session.area?.uid)
    }

    @Test
    fun readTheTermsFromTheMenu() {
        val activity = menu()
        click(activity, "Términos y condiciones")
        waitForDestination(activity, R.id.infoSiteFragment)
        val web = activity.findViewById<WebView>(R.id.infoSiteWebView)
        // The terms page is loaded as data, so the test reads the HTML last handed to the WebView
        // and looks for its heading.
        waitUntil("terms loaded") { shadowOf(web).lastLoadDataWithBaseURL?.data?.contains("Términos y condiciones de Marca Ejemplo") == true }
    }
}
