/*
 * Serializable banner holding optional video, event, promo or offer content, with a derived color.
 */
package com.evvotec.models

import java.io.Serializable

class ForcedBanner_DTO : Serializable {
    var title: String? = null
    var body: String? = null
    var banner_type: String? = null
    var video: Video_DTO? = null
    var event: Event_DTO? = null
    var promo: Promo_DTO? = null
    var corporate_offer: Offer_DTO? = null
    /**
     * Event takes priority over promo: with both set, the event's color_hex is returned. With
     * neither, even if only a video or an offer is present, the result is an empty string.
     */
    val color: String?
        get() = when {
            event != null -> {
                event?.color_hex ?: ""
            }
            promo != null -> {
                promo?.color_hex ?: ""
            }
            else -> {
                ""
            }
        }
}
