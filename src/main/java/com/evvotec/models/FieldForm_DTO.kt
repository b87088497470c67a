/*
 * Serializable form field: fieldType and parameter are read-only outside the class, while
 * textField and error start empty and stay writable.
 */
package com.evvotec.models

import java.io.Serializable

class FieldForm_DTO : Serializable {
    var name: String? = null
    var fieldType: String? = null
        private set
    var parameter: String? = null
        private set
    var textField = ""
    var error = ""

    companion object {
        /**
         * Field kind names, declared var, so any code can reassign them.
         */
        var PHONE_FIELD = "PHONE_FIELD"
        var TEXT_FIELD = "TEXT_FIELD"
        var INTEGER_FIELD = "INTEGER_FIELD"
        var EMAIL_FIELD = "EMAIL_FIELD"
    }
}
