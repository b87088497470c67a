/*
 * Holds validation messages for an account form, one nullable list of strings per field, plus an
 * optional user message, and is Serializable so it can be passed as one value. customError reads
 * only non_field_errors and user_message and ignores the per-field lists.
 */
package com.evvotec.data.handlers

import java.io.Serializable

data class ErrorAccount(
    var document_type: List<String>? = null,
    var document_number: List<String>? = null,
    var first_name: List<String>? = null,
    var last_name: List<String>? = null,
    var email: List<String>? = null,
    var birthdate: List<String>? = null,
    var gender: List<String>? = null,
    var password: List<String>? = null,
    var password2: List<String>? = null,
    var mobile_number: List<String>? = null,
    var segments: List<String>? = null,
    var area: List<String>? = null,
    var non_field_errors: List<String>? = null,
    var user_message: String? = null,
) : Serializable {

    // Joins the non-field errors and the user message, each prefixed by a space and separated by commas
    val customError: String get() {
        var str = ""

        // A null list adds nothing. For ["A","B"] with user_message "C" the result is " A, B, C",
        // with a leading space.
        non_field_errors?.forEach {
            if (str.isNotEmpty())
                str += ","

            str += " " + it
        }

        // Null or empty messages are skipped, so with no errors the result is "".
        if (!user_message.isNullOrEmpty()) {
            if (str.isNotEmpty())
                str += ","
            str += " " + user_message
        }

        return str
    }
}
