/*
 * Serializable holder of a link's details, where every property is a nullable String that starts
 * as null.
 */
package com.evvotec.models

import java.io.Serializable

class Link_DTO : Serializable{
    var company_logo: String? = null
    var company_name: String? = null
    var image: String? = null
    var message: String?=null
    var title: String? = null
    var color_hex: String? = null
    var uid: String? = null
    var url: String? = null
}
