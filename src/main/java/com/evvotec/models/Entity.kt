/*
 * Serializable mutable model whose computed properties build display text from its nullable
 * fields.
 */
package com.evvotec.models

import java.io.Serializable

class Entity : Serializable {
    val hashTagText: String
        get() {
            // Each hashtag adds "#", its text and a space, so "a","b" gives "#a #b "; null
            // hashtags give an empty string.
            val stringBuilder = StringBuilder()
            hashtags?.forEach { hashtag ->
                stringBuilder.append("#")
                stringBuilder.append(hashtag.hashtag)
                stringBuilder.append(" ")
            }
            return stringBuilder.toString()
        }
    val pinCustom: String
        get() = pin_name?.split(" ")?.get(0)?.toUpperCase() ?: ""
    var name: String? = ""
    var tag: String? = null
        get() = field ?: ""
        set(value) {
            field = value
        }
    var title: String? = ""
    var uid: String = ""
    var cover: String? = null
    var logo: String? = null
    var is_used: Boolean = false
    var isSelect: Boolean = false
    var original_image: String? = ""
    var number_of_places: Int = 0
    var hashtags: List<HashTag_DTO>? = null
    var pin_name: String? = null
    var pin_image_original: String? = null
}
