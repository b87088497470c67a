/*
 * Groups optional contact, name and address fields for a person; each stays null until assigned.
 */
package com.evvotec.models

data class AntifraudDetails(
        var email : String? = null,
        var address : String? = null,
        var address_city : String? = null,
        var country_code : String? = null,
        var first_name : String? = null,
        var last_name : String? = null,
        var phone_number : String? = null
)
