/*
 * States of an affiliation check: loading, success with a possibly null Affiliation, a typed
 * ErrorLogin, or a plain message; the fields are mutable.
 */
package com.evvotec.presentation.auth.login

import com.evvotec.data.handlers.ErrorLogin
import com.evvotec.models.Affiliation

sealed class AffiliationSealed {
    object Loading : AffiliationSealed()
    data class Success (var data : Affiliation?) : AffiliationSealed()
    data class Error (
        var message : ErrorLogin
    ) : AffiliationSealed()
    data class ErrorMessage (var message : String) : AffiliationSealed()
}
