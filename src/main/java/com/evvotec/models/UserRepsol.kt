/*
 * Serializable client profile holding promo card and program lists.
 */
package com.evvotec.models

import java.io.Serializable

data class UserRepsol(
    var repsol_client_number: String? = null,
    var name: String? = null,
    var birthdate: String? = null,
    var gender: String? = null,
    var promo_cards: MutableList<PromoCardRepsol>? = mutableListOf(),
    var programs: MutableList<ProgramsRepsol>? = mutableListOf()
) : Serializable {

    /**
     * A list with exactly one card is returned as is; otherwise only max_benefit cards are kept,
     * the first for each plate, and a null list gives a new empty one.
     */
    val promocards: MutableList<PromoCardRepsol> get() {
        return if((promo_cards?.size ?: 0) == 1) {
            promo_cards ?: mutableListOf()
        } else {
            promo_cards?.filter { pc -> pc.max_benefit }?.distinctBy { pc -> pc.plate }?.toMutableList() ?: mutableListOf()
        }
    }

}
