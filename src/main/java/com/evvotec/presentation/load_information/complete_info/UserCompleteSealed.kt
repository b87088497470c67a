/*
 * States for loading and completing a user's information, each subclass carrying the user, error
 * or document result for its step, so a when over them can be exhaustive without an else.
 */
package com.evvotec.presentation.load_information.complete_info

import com.evvotec.data.handlers.ErrorAccount
import com.evvotec.models.Equifax
import com.evvotec.models.UserBederr
import com.evvotec.models.UserRepsol

sealed class UserCompleteSealed {

    data class CloseForm(var user: UserBederr?) : UserCompleteSealed()

    /**
     * updated defaults to false when omitted.
     */
    data class UserComplete(var user: UserBederr?, var updated: Boolean=false) : UserCompleteSealed()

    data class UserNotComplete(var user: UserBederr?, var updated: Boolean=false) : UserCompleteSealed()

    data class Loading(var user: UserBederr?) : UserCompleteSealed()
    data class LoadingRepsol(var user: UserBederr?) : UserCompleteSealed()
    data class Error(var error: ErrorAccount?) : UserCompleteSealed()
    /**
     * Carries a plain String message, unlike Error's ErrorAccount.
     */
    data class ErrorRepsol(var error: String?) : UserCompleteSealed()
    data class SuccessRepsol(var user: UserRepsol?) : UserCompleteSealed()
    data class ValidateDocument(var user: Equifax, var isValid: Boolean) : UserCompleteSealed()

}
