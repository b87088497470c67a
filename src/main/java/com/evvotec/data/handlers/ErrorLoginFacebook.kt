/*
 * Holds per-field login error lists and joins the general errors and the user message into one
 * display string.
 */
package com.evvotec.data.handlers

data class ErrorLoginFacebook(
    val document_type: List<String>? = null,
    val document_number: List<String>? = null,
    val access_token: List<String>? = null,
    val uid: List<String>? = null,
    var non_field_errors: List<String>? = null,
    var user_message: String? = null,
) {
    val customError: String? get() {
        var strErr = ""
        non_field_errors?.forEach {
            // Items are comma-joined, each with a leading space, so ["a","b"] plus message "c"
            // gives " a, b, c"; if nothing is present, the result is empty rather than null.
            if (strErr.isNotEmpty()) strErr += ","
            strErr += " $it"
        }
        if (!user_message.isNullOrEmpty()) {
            if (strErr.isNotEmpty()) strErr += ","
            strErr += " ${user_message ?: ""}"
        }
        return strErr
    }
}
