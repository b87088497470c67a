/*
 * Serializable holder for a hashtag and a uid, both of which start as null.
 */
package com.evvotec.models

import java.io.Serializable

class HashTag_DTO :Serializable {
    val hashtag: String? = null
    var uid: String?=null
}
