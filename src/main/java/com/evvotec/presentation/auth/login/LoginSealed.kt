/*
 * Represents a login outcome as one of three states: loading, success with a getPassword flag that
 * defaults to false, or an ErrorLogin failure.
 */
package com.evvotec.presentation.auth.login

import com.evvotec.data.handlers.ErrorLogin

sealed class LoginSealed {
    object Loading : LoginSealed()
    data class Success (var getPassword: Boolean = false) : LoginSealed()
    data class ErrorLoginSealed (
        var error : ErrorLogin
    ) : LoginSealed()
}
