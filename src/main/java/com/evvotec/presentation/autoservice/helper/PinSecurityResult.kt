/*
 * Sealed result hierarchy in which four success variants and Error each carry a message, with
 * Error's message nullable, while Loading is a singleton with no payload, so a when over all six
 * cases needs no else branch.
 */
package com.evvotec.presentation.autoservice.helper

sealed class PinSecurityResult {
    data class Success(val message: String) : PinSecurityResult()
    data class PreValidationPINSuccess(val message: String) : PinSecurityResult()
    data class CreatePINSuccess(val message: String) : PinSecurityResult()
    data class UpdatePINSuccess(val message: String) : PinSecurityResult()
    data class Error(val message: String?) : PinSecurityResult()
    object Loading : PinSecurityResult()
}
