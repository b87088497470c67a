/*
 * Defines the string keys that identify drawer destinations and builds the list the drawer adapter
 * shows. Each Row pairs a drawable, a label and one key, and the adapter passes that key to its
 * row click listener when the row is tapped.
 */
package com.evvotec.presentation.menu_drawer

import com.evvotec.R

object NavitationUtility {
    const val NAV_MY_PROFILE = "NAV_MY_PROFILE"
    const val NAV_STATIONS = "NAV_STATIONS"
    const val NAV_ASK_TAKE = "NAV_ASK_TAKE"
    const val NAV_DELIVERY = "NAV_DELIVERY"
    const val NAV_COUPONS = "NAV_COUPONS"
    const val NAV_RAFFLE = "NAV_RAFFLE"
    const val NAV_TRANSACTIONS = "NAV_TRANSACTIONS"
    const val NAV_LOGOUT = "NAV_LOGOUT"

    /**
     * Builds a new list on every call: five rows, then a divider, then the logout row last.
     */
    fun getNavigation(): MutableList<NavigationData> {
        val list = mutableListOf<NavigationData>()
        list.add(NavigationData.Row(
                R.drawable.repsol_user,
                "Datos Personales",
                NAV_MY_PROFILE
        ))
        list.add(NavigationData.Row(R.drawable.repsol_places, "Estaciones", NAV_STATIONS))
        list.add(NavigationData.Row(R.drawable.repsol_coupons, "Cupones Brandco", NAV_COUPONS))
        list.add(NavigationData.Row(R.drawable.repsol_raffle, "Sorteos y campa\u00f1as", NAV_RAFFLE))
        list.add(NavigationData.Row(R.drawable.repsol_transactions, "Mis Transacciones", NAV_TRANSACTIONS))
        list.add(NavigationData.Divider)
        list.add(
            NavigationData.Row(
                R.drawable.ic_logout,
                "Cerrar Sesi\u00f3n",
                NAV_LOGOUT
            )
        )

        return list
    }
}
