/*
 * Builds the two fixed lists of home menu entries, each with its type, label and drawable.
 * getMenuVariant returns the same entries as getMenu plus a pay-with-QR entry in second place.
 */
package com.evvotec.presentation.home.helper

import com.evvotec.R

object HomeUtility {

    /**
     * Only the self-service entry takes the caller's flag; every other entry keeps ItemMenu's
     * default state of true. The list is mutable underneath but typed as read-only.
     */
    fun getMenu(stateAutoservice: Boolean): List<ItemMenu> = mutableListOf(
        ItemMenu(ItemType.AUTOSERVICE,     "Autoservicio",              R.drawable.repsol_autoservice, stateAutoservice),
        ItemMenu(ItemType.MY_BENEFITS,         "Programa de Beneficios",        R.drawable.repsol_benefits),
        ItemMenu(ItemType.PROGRAM_PROMOTIONS, "Descuentos",      R.drawable.repsol_promotions),
        ItemMenu(ItemType.PLACES,   "Estaciones",                R.drawable.repsol_places),
        ItemMenu(ItemType.PROFILE,        "Perfil",                    R.drawable.repsol_user)
    )

    fun getMenuVariant(stateAutoservice: Boolean) : List<ItemMenu> = mutableListOf(
        ItemMenu(ItemType.AUTOSERVICE,     "Autoservicio",           R.drawable.repsol_autoservice, stateAutoservice),
        ItemMenu(ItemType.PAY_QR,             "Paga con Acme Wallet",       R.drawable.repsol_pay_qr),
        ItemMenu(ItemType.MY_BENEFITS,         "Programa de Beneficios",        R.drawable.repsol_benefits),
        ItemMenu(ItemType.PROGRAM_PROMOTIONS, "Descuentos",      R.drawable.repsol_promotions),
        ItemMenu(ItemType.PLACES,   "Estaciones",                R.drawable.repsol_places),
        ItemMenu(ItemType.PROFILE,        "Perfil",                    R.drawable.repsol_user)
    )
}
