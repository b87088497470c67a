/*
 * Drives the resending of the verification email. resendEmail sets the LiveData state to LOADING,
 * calls the repository on the IO dispatcher with the session token, then posts SUCCESS or ERROR
 * for observers.
 */
package com.evvotec.presentation.user.verify_email_user

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.UserRepository
import com.evvotec.util.GeneralState
import com.evvotec.util.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VerifyMailViewModel(
    private val sessionManager: SessionManager,
    val userRepository: UserRepository) : ViewModel() {

    private val _state = MutableLiveData<GeneralState>()
    val state: MutableLiveData<GeneralState> = _state

    init {
        // Null marks the idle state. resendEmail acts only from null or ERROR, so once SUCCESS is
        // posted, later calls do nothing.
        _state.value = null
    }

    fun resendEmail() {
        // Only resend when idle or after a failed attempt
        if (_state.value == null || _state.value == GeneralState.ERROR) {
            _state.value = GeneralState.LOADING

            val userToken = sessionManager.getUserToken() ?: ""

            viewModelScope.launch {
                // The repository call runs off the main thread, and the coroutine resumes in
                // viewModelScope to update state.
                val result = withContext(Dispatchers.IO) {
                    userRepository.resendVerifyMail(userToken)
                }

                if (result is OperationResult.Success) {
                    _state.postValue(GeneralState.SUCCESS)
                } else if (result is OperationResult.Error) _state.postValue(GeneralState.ERROR)

            }
        }
    }

}
