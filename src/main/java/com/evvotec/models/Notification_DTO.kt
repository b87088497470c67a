/*
 * Serializable notification transfer object: a type string plus nullable video, promo, corporate
 * offer and link payloads, with the type labels held in the companion.
 */
package com.evvotec.models

class Notification_DTO : java.io.Serializable {
    var type: String? = null
    var uid: String? = null
    var title: String? = null
    var created_at: String? = null
    var seen_at: String? = null
    var video: Video_DTO? = null
    var promo: Promo_DTO? = null
    var corporate_offer: Offer_DTO? = null
    var link: Link_DTO? = null

    companion object {
        var TYPE_NEW_VIDEO = "NEW_VIDEO"
        var TYPE_NEW_PROMO = "NEW_PROMO"
        var TYPE_NEW_LEAD = "NEW_LEAD"
        var TYPE_NEW_LINK = "NEW_LINK"
    }
}
