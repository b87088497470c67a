/*
 * Holds login fields, all mutable and nullable, so any of them may be left unset.
 */
package com.evvotec.data.handlers

data class Login(
    var document_type: String? = null,
    var document_number: String? = null,
    var email: String? = null,
    var password: String? = null
)
