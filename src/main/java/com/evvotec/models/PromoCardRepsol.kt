/*
 * Serializable card record of nullable contact, plate, card and QR strings plus a max benefit flag
 * defaulting to false.
 */
package com.evvotec.models

import java.io.Serializable

data class PromoCardRepsol(
        var contact_number: String? = null,
        var plate: String? = null,
        var client_card: String? = null,
        var qr: String? = null,
        var max_benefit:Boolean = false,
        var card_name:String? = null,
) : Serializable {

}
