/*
 * Holds five string key constants, each inlined wherever it is referenced.
 */
package com.evvotec.util

object Param {
    const val AUTOSERVICE = "autoservice"
    const val RAFFLE = "raffle"
    const val DETAIL_GAS_STATION = "detail_gas_station"
    const val BENEFIT = "benefit"
    const val MENU = "menu"
}
