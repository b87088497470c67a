/*
 * Serializable promotion display record whose fields all start null.
 */
package com.evvotec.models

import java.io.Serializable

class Promo_DTO : Serializable {
    var image:String? = null

    /**
     * Getter turns a stored null into an empty string, so readers never see null; color_hex below
     * does the same.
     */
    var link:String? = null
    get() {
        return field ?: ""
    }

    var uid:String? = null

    var title:String? = null

    var message:String? = null

    var color_hex:String? = null
    get() {
        return field ?: ""
    }

    var company_name:String? = null

    var company_logo:String? = null
    
}
