/*
 * Holds one offer's data as mutable properties, and is Serializable so an instance can be passed
 * around as a single object. The lead-form texts, link, coupon and leads_form setters are private,
 * so only code inside the class can assign them. Two getters derive values on each read: terms and
 * pinCustom.
 */
package com.evvotec.models

import java.io.Serializable
import java.util.ArrayList
import java.util.Locale

class Offer_DTO : Serializable {
    var uid: String = ""
    var promotion_uid: String? = null
    var title: String? = null
    var content: String? = null
    /**
     * Private setter: the value can be read anywhere but assigned only inside this class.
     */
    var leads_form_title: String? = null
        private set
    var leads_form_message: String? = null
        private set
    var image: String? = null
    var original_image: String? = null
    var pin_image: String? = null
    var pin_image_original: String? = null
    var link: String? = null
        private set
    var pin_name: String? = null

    // A terms text of just "." counts as no terms
    var terms: String? = null
        get() = if ((field ?: "") != ".") field ?: "" else ""

    var quantity: Int = 0
    var activated: Boolean = false
    var from_date: String? = null
    var company_retail_name: String? = null
    var company_retail_logo: String? = null
    var company_logo: String? = null
    var allow_mobile_validation: Boolean = false
    var validate_use: Boolean = false
    var coupon: Coupon? = null
        private set
    val used_coupon: Boolean? = false
    var is_digital_entity: Boolean = false
    var is_transferable: Boolean = false
    var transferred: Boolean = false
    var allow_interested: Boolean = false
    var interested: Boolean = false
    var is_taypa: Boolean = false
    var has_reservations = false
    var total_places: Int = 0
    var leads_form: ArrayList<FieldForm_DTO>? = null
        private set
    var available: Int = 0
    var used: Int = 0
    /**
     * Recomputed on every read from the first space-separated word of pin_name, uppercased with
     * the device locale. For example, "gold member" gives "GOLD", while null gives "". A leading
     * space or an empty string also gives "", because the first split element is then empty.
     */
    val pinCustom: String
    get() {
        var customPin: String = ""

        // The let block reads pin_name once, so the null check and the split use the same value.
        // The return inside it exits the whole getter.
        pin_name.let { pinName ->
            if (pinName == null) return ""
            customPin = pinName.split(" ")[0].uppercase(Locale.getDefault())
        }

        return customPin
    }
    var to_date: String? = null
    var benefit_program_name: String? = null

}
