/*
 * Serializable filter entry whose getters normalize what callers read: a null name or type reads
 * back as an empty string, and name is lowercased then capitalized when type is CATEGORY or
 * SERVICE.
 */
package com.evvotec.models

import java.io.Serializable

open class ItemFilter_DTO : Serializable {

    var uid: String? = null

    /**
     * Other types, such as SECTION, only capitalize, so "bARES" reads as "BARES".
     */
    open var name: String? = null
        get() = if (field == null) ""
        else if (type == ItemFilter_DTO.CATEGORY) field?.toLowerCase()?.capitalize()
        else if (type == ItemFilter_DTO.SERVICE) field?.toLowerCase()?.capitalize()
        else field?.capitalize()


    open var type: String? = null
        get() = if (field == null) "" else field

    var slug: String? = null
    var isSelect: Boolean = false

    constructor(uid: String?, name: String?, type: String?) {
        this.uid = uid
        this.name = name
        this.type = type

    }

    companion object {

        const val CATEGORY = "categoria"
        const val SECTION = "seccion"
        const val SERVICE = "servicio"
        const val HASHTAGS = "hashtags"
        const val LOCALITY = "localities"
    }

}
