package com.evvotec.orders

import android.app.Activity
import android.widget.EditText
import com.evvotec.R
import com.evvotec.stubs.ApiServer

/** The card form of the payment screen, and the card processor's answer (declined unless a test makes it pay). */
object Cards {

    /** Sets the processor stand-in to approve cards: only tests do this. */
    fun processorPays() = ApiServer.state.data.getAsJsonObject("shop").getAsJsonObject("card_processor").addProperty("approves", true)

    fun fill(activity: Activity) {
        fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
        type(R.id.et_card, "4111111111111111")
        type(R.id.et_date, "1230")
        type(R.id.et_cvv, "123")
        type(R.id.et_first_name, "Ana")
        type(R.id.et_last_name, "Torres")
        type(R.id.et_address, "Av. Larco 100")
        type(R.id.et_phone_number, "987654321")
    }
}

/** Waits for a message the screen shows: in its window (a snackbar) or as a toast when it has no coordinator layout. */
fun com.evvotec.AppTest.waitForMessage(activity: Activity, text: String) = waitUntil("message \"$text\"") {
    texts(activity).any { it.contains(text) } || org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == text
}
