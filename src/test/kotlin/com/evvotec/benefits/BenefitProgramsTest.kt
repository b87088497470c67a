/*
 * Checks the benefits screens reached from home: the list of benefit programs, joining one program
 * by accepting its terms, and the list and QR of promocards. Each test starts from the programs
 * list and opens a program by its picture, then checks the shown texts, the server's recorded
 * calls and its benefits data.
 */
package com.evvotec.benefits

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.stubs.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Benefits: my benefit programs, the LATAM Pass miles program, my promocards and a promocard's QR. */
class BenefitProgramsTest : BenefitsAppTest() {

    /**
     * Waits for a program's name so that the list has been filled before tests read it.
     */
    private fun programs(): BaseMainActivity = home().also {
        click(it, "Programa de Beneficios")
        waitForDestination(it, R.id.repsolProgramsFragment)
        waitForText(it, "Promocard")
    }

    /** Taps a program's picture, the part of its row that opens it. */
    private fun open(activity: BaseMainActivity, name: String) {
        val list = activity.findViewById<RecyclerView>(R.id.rv_list)
        // Finds the shown row whose name matches exactly; throws when no row on the screen
        // matches.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_name).text == name }
        row.findViewById<View>(R.id.img_cover).performClick()
    }

    @Test
    fun listsMyBenefitPrograms() {
        val activity = programs()
        assertTrue(texts(activity).containsAll(listOf("LATAM Pass", "Promocard")))
        // The programs list is fetched exactly once, with a 200 answer.
        assertEquals(1, calls("GET /v5/me/company/WpJGY9/external-programs/ 200"))
    }

    @Test
    fun joinsLatamPassAcceptsItsTermsAndSeesTheMiles() {
        val activity = programs()
        open(activity, "LATAM Pass")
        waitForDestination(activity, R.id.latamFragment)
        waitForText(activity, "Términos y condiciones de la alianza Marca Ejemplo - LATAM Pass.")
        // The accept button stays disabled until the terms box is ticked.
        assertTrue(!activity.findViewById<View>(R.id.btn_accept).isEnabled)
        click(activity, R.id.check1)
        click(activity, R.id.btn_accept)
        waitForText(activity, "Su N° de socio es LP10000001")
        click(activity, R.id.btnAcceptSuscribeRepsol)
        waitForText(activity, "1500")
        // The server marks its first member as having accepted the terms.
        assertTrue(ApiServer.state.data.getAsJsonObject("benefits").getAsJsonObject("latam").getAsJsonArray("members")[0].asJsonObject.get("accepted_terms").asBoolean)
    }

    @Test
    fun showsMyPromocardsAndAPromocardQr() {
        val activity = programs()
        open(activity, "Promocard")
        waitForDestination(activity, R.id.promocardsFragment)
        waitForText(activity, "ABC-123")
        click(activity, "XYZ-789")
        waitForDestination(activity, R.id.promocardFragment)
        waitUntil("QR drawn") { activity.findViewById<ImageView>(R.id.img_qr).drawable != null }
    }
}
