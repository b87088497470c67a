/*
 * Holds one video entry's identifiers, link, title, image and company branding as mutable
 * serializable fields.
 */
package com.evvotec.models

import java.io.Serializable

class Video_DTO : Serializable {
    var uid: String? = null

    var video_id: String? = null

    var link: String? = null

    var title: String? = null
    var image = ""

    var company_logo: String? = null

    var company_name: String? = null
}
