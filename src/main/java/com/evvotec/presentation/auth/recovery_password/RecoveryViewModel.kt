/*
 * Runs the password-reset request for the recovery screen, exposing read-only state and error
 * LiveData backed by private mutable fields. resetPassword moves state to LOADING, validates the
 * email, and checks that the session has an app before calling the repository off the main thread.
 * The result sets SUCCESS, or ERROR together with any returned error payload.
 */
package com.evvotec.presentation.auth.recovery_password

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.evvotec.data.handlers.ErrorResetEmail
import com.evvotec.data.handlers.OperationResultObject
import com.evvotec.data.handlers.ResetEmailRequest
import com.evvotec.data.repositories.UserRepository
import com.evvotec.util.GeneralState
import com.evvotec.util.SessionManager
import com.evvotec.util.Validate

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecoveryViewModel(
    private val sessionManager: SessionManager,
    private val userRepository: UserRepository

) : ViewModel() {

    private val _error: MutableLiveData<ErrorResetEmail?> =
        MutableLiveData<ErrorResetEmail?>()
    val error: LiveData<ErrorResetEmail?>
        get() = _error

    private val _state: MutableLiveData<GeneralState?> = MutableLiveData<GeneralState?>()
    val state: LiveData<GeneralState?>
        get() = _state

    /**
     * Starting both at null lets observers skip rendering until the first request.
     */
    init {
        _error.value = null
        _state.value = null
    }

    //region Validations
    private fun validate(params: ResetEmailRequest): Boolean {
        // Blank input is checked before format, so "  " trims to length 0 and gets the
        // required-field message. Errors are published only on failure, which leaves any earlier
        // error for resetPassword to clear.
        var isValid = true
        val errors = ErrorResetEmail()
        if ((params.email?.trim()?.length ?: 0) == 0) {
            isValid = false
            errors.email = listOf("Campo obligatorio")

        } else if (!Validate.isValidEmailAddress(
                params.email
            )
        ) {
            isValid = false
            errors.email = listOf("El valor introducido no es correcto")

        } else {
            errors.email = null
        }
        if (!isValid) {
            _error.value = errors
        }
        return isValid
    }
    //endregion

    fun resetPassword(email: String) {
        val resetEmailRequest =
            ResetEmailRequest(email)

        // A second call while a request is in flight is ignored. Every path below must leave
        // LOADING, or later calls would stay blocked.
        if (_state.value == GeneralState.LOADING)
            return

        _state.value = GeneralState.LOADING

        if (!validate(resetEmailRequest)) {
            _state.value = GeneralState.ERROR
            return
        }

        _error.value = null

        // Without an app in the session, the request is not sent and no error message is set.
        if (sessionManager.getApp() == null) {
            _state.value = GeneralState.ERROR
            return
        }

        // The repository call runs on Dispatchers.IO, and the result is handled back in
        // viewModelScope.
        viewModelScope.launch {
            val result =
                withContext(Dispatchers.IO) {
                    userRepository.recoveryPassword(resetEmailRequest)
                }
            when (result) {
                is OperationResultObject.Success -> {
                    _state.postValue(GeneralState.SUCCESS)
                }
                is OperationResultObject.Error -> {
                    // A null error payload leaves _error at the null set above, so only the ERROR
                    // state reports the failure.
                    result.error?.let {
                        _error.postValue(it as ErrorResetEmail?)
                    }
                    _state.postValue(GeneralState.ERROR)
                }
            }
        }
    }

}
