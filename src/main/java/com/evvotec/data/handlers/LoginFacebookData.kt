/*
 * Holds Facebook login data: read-only document fields plus a mutable access token and uid, all
 * nullable.
 */
package com.evvotec.data.handlers

data class LoginFacebookData(

    val document_type: String? = null,
    val document_number: String? = null,
    var access_token: String? = null,
    var uid: String? = null
)
