/*
 * Holds a serializable advert record whose fields Gson fills, with title and image taken from
 * those JSON keys; nullable fields come back through Java-style getters, while title, image and
 * mobileMenu read as non-null strings, empty when unset.
 */
package com.evvotec.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Advert : Serializable {
    @JvmField var uid: String? = null
    @SerializedName("title") private var titleValue: String? = null
    @JvmField var link: String? = null
    @SerializedName("image") private var imageValue: String? = null
    @JvmField var web_image: String? = null
    private var mobile_menu: String? = null
    @JvmField var section_uid: String? = null
    @JvmField var poll_uid: String? = null
    @JvmField var promotion_uid: String? = null
    fun getUid(): String? {
        return uid
    }

    // Read as properties by the views (the form Java's getters had)
    val title: String get() = titleValue ?: ""

    fun getLink(): String? {
        return link
    }

    val image: String get() = imageValue ?: ""

    fun getWeb_image(): String? {
        return web_image
    }

    val mobileMenu: String get() = mobile_menu ?: ""

    fun getSection_uid(): String? {
        return section_uid
    }

    fun getPoll_uid(): String? {
        return poll_uid
    }

    fun getPromotion_uid(): String? {
        return promotion_uid
    }
}
