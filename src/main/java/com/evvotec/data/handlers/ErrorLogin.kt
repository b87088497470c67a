/*
 * Holds per-field login error lists, each null when absent, and a has_valid_member flag defaulting
 * to false.
 */
package com.evvotec.data.handlers

data class ErrorLogin(
    var document_type: List<String>? = null,
    var document_number: List<String>? = null,
    var email: List<String>? = null,
    var password: List<String>? = null,
    var non_field_errors: List<String>? = null,
    var has_valid_member: Boolean = false,
)
