/*
 * Represents a validation outcome as loading, success carrying the names and birthdate strings, or
 * an error with a message.
 */
package com.evvotec.presentation.auth.login

sealed class ValidateResult{
    object Loading : ValidateResult()
    data class Succes (
        val names: String,
        val birthdate: String,
    ) : ValidateResult()
    data class Error (
        val message : String,
    ) : ValidateResult()
}
