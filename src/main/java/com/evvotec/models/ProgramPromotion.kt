/*
 * Holds one promotion's data as a Serializable model in which every constructor parameter has a
 * default, so it can be built from partial data. A custom terms getter merges promotion_terms with
 * the stored terms. The checks below read these fields to report whether the title, content,
 * description, terms, link and raffle are present.
 */
package com.evvotec.models

import java.io.Serializable

data class ProgramPromotion(
    var uid: String = "",
    var promotion_uid: String = "",
    var title: String? = null,
    var content: String? = null,
    var image: String? = null,
    var company_retail: CompanyProgramPromotion? = null,
    var pin: PinProgramPromotion? = null,
    var promotion_terms: String? = "",
    val lead_form: LeadForm? = null,
    var enable_lead: Boolean = false,
    var interested: Boolean = false,
    var required_stamps: Int? = 0,
    var available_stamps: Int? = 0,
    var enable_countdown: Boolean = false,
    var end_date: String? = null,
    var is_digital_entity: Boolean = false,
    var link: String? = null,

    /*Coupons*/
    val used_coupon: Boolean = false,
    val coupon: Coupon? = null,
    var is_blocked: Boolean = false,
    var is_available: Boolean = true,
    var is_used: Int = 0,
    var raffle: Raffle? = null,
    var show_input_button: Boolean? = false,
    var allow_steps: Boolean = false,
    var is_transferable: Boolean = false,
    var was_transferred: Boolean = false,
    var is_transferred: Boolean = false,
    var allow_payment: Boolean = false,
    var purchase: Purchase? = null,
    var original_price: String? = null,
    var type: String? = null,
    val validation_by: String? = null,
    val is_validation_extern: Boolean? = null,
    val show_raw_code: Boolean? = null
) : Serializable
{

    // A lone "." counts as no terms; promotion terms, when present, are put in front
    var terms: String? = null
        get() {
            val current = if (field == ".") "" else field.orEmpty()
            // For example, promotion_terms "A" and stored terms "B" give "A\nB"; stored "." with
            // "A" gives "A\n".
            return if (promotion_terms.orEmpty().isNotEmpty()) "$promotion_terms\n$current" else current
        }
    // A null type passes the gift card check.
    fun getAskIfUsageProgram(): Boolean = is_used > 0 && is_available && type != PromotionConstants.GIFTCARD

    fun getAskLimitPromotion():Boolean = is_blocked && type != PromotionConstants.GIFTCARD
    // True only while leads are enabled and interested is still false.
    val hasLeads: Boolean get() = enable_lead && !interested

    // A link made only of spaces or control characters counts as absent.
    val hasLink: Boolean get() = !link?.trim { it <= ' ' }.isNullOrEmpty()

    val hasRaffle: Boolean get() = raffle != null

    val pinCustom: String get() = pin?.name ?: ""

    // Goes through the terms getter, so a lone "." with no promotion terms gives false.
    fun isAvailableAgreements(): Boolean = terms?.isNotEmpty() ?: false

    fun isAvailableContent(): Boolean {
        // Elvis binds tighter than &&, so this needs trimmed content that is non-empty and not
        // ".", and " . " gives false.
        return content?.trim { it <= ' ' }?.isNotEmpty() ?: false && content?.trim { it <= ' ' } != "."
    }

    fun isAvailableDescription(): Boolean = company_retail?.description.orEmpty().isNotEmpty()

    fun isAvailableTitle(): Boolean = title?.isNotEmpty() ?: false



}
