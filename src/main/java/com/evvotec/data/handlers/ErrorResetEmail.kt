package com.evvotec.data.handlers

/*
 * Clase que mantendrá los errores al intentar resetear su password
 */
data class ErrorResetEmail(
    var email : List<String>? = null,
    val non_field_errors: List<String>? = null
)
