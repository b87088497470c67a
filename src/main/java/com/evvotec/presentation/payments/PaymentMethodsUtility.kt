/*
 * Supplies the payment menu as a new mutable list on each call, holding one PAY_QR entry.
 */
package com.evvotec.presentation.payments

import com.evvotec.R
import com.evvotec.presentation.home.helper.ItemMenu
import com.evvotec.presentation.home.helper.ItemType

object PaymentMethodsUtility {

    fun getMenu(): MutableList<ItemMenu> {
        return mutableListOf(
            ItemMenu(ItemType.PAY_QR, "Paga con Astra Pay", R.drawable.repsol_pay_qr)
        )
    }
}
