/*
 * Represents a registration outcome as loading, success with a nullable user, or error with a
 * nullable account error.
 */
package com.evvotec.presentation.auth.register

import com.evvotec.data.handlers.ErrorAccount
import com.evvotec.models.UserBederr

sealed class RegisterUserSealed {
    data class Success(var user: UserBederr?) : RegisterUserSealed()
    data class Error(var error: ErrorAccount?) : RegisterUserSealed()
    object Loading : RegisterUserSealed()
}
