package com.evvotec.models

import java.io.Serializable

class Advert : Serializable {
    private var uid: String? = null
    private var title: String? = null
    private var link: String? = null
    private var image: String? = null
    private var web_image: String? = null
    private var mobile_menu: String? = null
    private var section_uid: String? = null
    private var poll_uid: String? = null
    private var promotion_uid: String? = null
    fun getUid(): String? {
        return uid
    }

    fun getTitle(): String {
        return title ?: ""
    }

    fun getLink(): String? {
        return link
    }

    fun getImage(): String {
        return image ?: ""
    }

    fun getWeb_image(): String? {
        return web_image
    }

    fun getMobileMenu(): String {
        return mobile_menu ?: ""
    }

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
