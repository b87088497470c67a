package com.evvotec.places

import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.presentation.autoservice.PaymentActivity
import com.evvotec.presentation.autoservice.card.CardsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Autoservice 1–3: the self-service terms, buying fuel at a pump (declined unless the processor pays), the web payment page. */
class AutoserviceTest : PlacesAppTest() {

    /** From home, at the station: its detail, the data the purchase needs, the terms, then the purchase screen. */
    private fun selfService(): BaseMainActivity {
        val activity = home()
        click(activity, "Autoservicio")
        waitForText(activity, "Ir a autoservicio")
        click(activity, "Ir a autoservicio")
        waitUntil("the terms or the data they need") {
            destination(activity) in listOf(R.id.termsConditionsFragment, R.id.completeInformationFragment)
        }
        if (destination(activity) == R.id.completeInformationFragment) click(activity, "Guardar")
        waitForDestination(activity, R.id.termsConditionsFragment)
        click(activity, "Aceptar")
        waitForDestination(activity, R.id.autoserviceFragment)
        return activity
    }

    /** Pump 1, Gasohol 90, S/ 20, a receipt with the user's data: the screen then shows the price. */
    private fun fillPurchase(activity: BaseMainActivity) {
        clickItem(activity, R.id.rv_pumps, 0)
        clickItem(activity, R.id.rv_products, 0)
        click(activity, "S/ 20")
        click(activity, "Boleta")
        waitUntil("the price") { textOf(activity, R.id.txt_importe_igv) == "S/ 20.0" }
        assertEquals("Visa 1111", textOf(activity, R.id.txt_medio_pago))
    }

    @Test
    fun acceptTheTerms_opensThePurchaseAtTheStation() {
        val activity = selfService()
        waitUntil("the free pumps of the station") { activity.findViewById<RecyclerView>(R.id.rv_pumps).adapter?.itemCount == 3 }
        assertEquals("Repsol Javier Prado", activity.placeSelected.name)
    }



}
