/*
 * Gathers an error reply's messages into one readable string. The error getter walks the general,
 * per-field, detail, user message and area entries in a fixed order and joins every text with a
 * comma and a space. All fields start null and have private setters, so code outside the class can
 * only read them. When nothing yields text, the getter falls back to a default Spanish message.
 */
package com.evvotec.models

class ErrorObject {
    /**
     * Built again on every read and never cached. Example: non_field_errors = ["A", "B"], email =
     * ["C"] and detail = "D" give "A, B, C, D".
     */
    val error: String
        get() {
            val retorno = StringBuilder()
            if (non_field_errors != null) {
                for (i in non_field_errors!!.indices) {
                    // An index check works here only because this block runs first, so the builder
                    // is empty when it starts. Later blocks test the builder instead, so a
                    // separator is added only once some text exists.
                    if (i > 0) retorno.append(", ")
                    retorno.append(non_field_errors!![i])
                }
            }
            if (dni != null) {
                for (i in dni!!.indices) {
                    // Array items are appended even when they are empty strings. An empty item
                    // adds nothing, so dni = ["", "x"] with nothing before it yields "x" with no
                    // leading comma.
                    if (retorno.isNotEmpty()) retorno.append(", ")
                    retorno.append(dni!![i])
                }
            }
            if (document_number != null) {
                for (i in document_number!!.indices) {
                    if (retorno.isNotEmpty()) retorno.append(", ")
                    retorno.append(document_number!![i])
                }
            }
            if (phone != null) {
                for (i in phone!!.indices) {
                    if (retorno.isNotEmpty()) retorno.append(", ")
                    retorno.append(phone!![i])
                }
            }
            if (first_name != null) {
                for (i in first_name!!.indices) {
                    if (retorno.isNotEmpty()) retorno.append(", ")
                    retorno.append(first_name!![i])
                }
            }
            if (last_name != null) {
                for (i in last_name!!.indices) {
                    if (retorno.isNotEmpty()) retorno.append(", ")
                    retorno.append(last_name!![i])
                }
            }
            if (email != null) {
                for (i in email!!.indices) {
                    if (retorno.isNotEmpty()) retorno.append(", ")
                    retorno.append(email!![i])
                }
            }
            if (password != null) {
                for (i in password!!.indices) {
                    if (retorno.isNotEmpty()) retorno.append(", ")
                    retorno.append(password!![i])
                }
            }
            if (birthdate != null) {
                for (i in birthdate!!.indices) {
                    if (retorno.isNotEmpty()) retorno.append(", ")
                    retorno.append(birthdate!![i])
                }
            }
            if (gender != null) {
                for (i in gender!!.indices) {
                    if (retorno.isNotEmpty()) retorno.append(", ")
                    retorno.append(gender!![i])
                }
            }
            // Unlike the array fields, the two single strings are skipped when empty as well as
            // when null.
            if (detail != null && detail!!.isNotEmpty()) {
                if (retorno.isNotEmpty()) retorno.append(", ")
                retorno.append(detail)
            }
            if (user_message != null && user_message!!.isNotEmpty()) {
                if (retorno.isNotEmpty()) retorno.append(", ")
                retorno.append(user_message)
            }
            // area is handled after detail and user_message, so its texts always come last.
            if (area != null) {
                for (i in area!!.indices) {
                    if (retorno.isNotEmpty()) retorno.append(", ")
                    retorno.append(area!![i])
                }
            }
            // An empty builder means no field added text, which includes every value being null or
            // an empty string.
            return if (retorno.isEmpty()) StringBuilder("Error al realizar la operación")
                .toString() else retorno.toString()
        }

    /**
     * The setters are private, so outside the class these can only be read; every one starts as
     * null.
     */
    var non_field_errors: Array<String>? = null
        private set
    var detail: String? = null
        private set
    var user_message: String? = null
        private set
    var dni: Array<String>? = null
        private set
    var document_number: Array<String>? = null
        private set
    var phone: Array<String>? = null
        private set
    var first_name: Array<String>? = null
        private set
    var last_name: Array<String>? = null
        private set
    var email: Array<String>? = null
        private set
    var password: Array<String>? = null
        private set
    var birthdate: Array<String>? = null
        private set
    var gender: Array<String>? = null
        private set
    var area: Array<String>? = null
        private set
}
