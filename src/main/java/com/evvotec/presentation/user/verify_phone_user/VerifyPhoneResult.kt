/*
 * Outcomes of phone verification: sending a code and verifying each either succeed or fail, plus a
 * loading state.
 */
package com.evvotec.presentation.user.verify_phone_user

sealed class VerifyPhoneResult {
    object VerifyPhoneSuccess : VerifyPhoneResult()
    object SentCodeSuccess : VerifyPhoneResult()
    object SentCodeFailure : VerifyPhoneResult()
    object VerifyPhoneFailure : VerifyPhoneResult()
    object Loading : VerifyPhoneResult()
}
