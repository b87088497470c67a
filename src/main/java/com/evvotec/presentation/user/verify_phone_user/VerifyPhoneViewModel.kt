/*
 * Runs the two phone verification requests and reports their outcome through uiMutable. Each call
 * launches in viewModelScope, posts Loading, runs the repository call on the IO dispatcher, then
 * posts a success or failure state. verifyPhone asks for a code to be sent, and sendCode submits
 * the digits the user typed.
 */
package com.evvotec.presentation.user.verify_phone_user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.UserRepository
import com.evvotec.util.SessionManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VerifyPhoneViewModel(private val sessionManager: SessionManager, private val userRepository: UserRepository) : ViewModel() {

    // Result of the ui
    private val _uiMutable = MutableLiveData<VerifyPhoneResult>()
    /**
     * Observers get read-only LiveData, so only this ViewModel can post states.
     */
    val uiMutable: LiveData<VerifyPhoneResult> = _uiMutable

    fun sendCode(code: String) {
        viewModelScope.launch {
            _uiMutable.postValue(VerifyPhoneResult.Loading)

            val resultCall = withContext(Dispatchers.IO) {
                // A missing token becomes an empty string, so the request is still sent.
                return@withContext userRepository.verifyRepsolCodeVerifyPhone(sessionManager.getUserToken() ?: "", code)
            }

            if (resultCall is OperationResult.Success) {
                // This updates the cached user's verified_mobile_number flag and saves the user
                // again. If getUserBederr returns null, setUser receives null.
                sessionManager.setUser(sessionManager.getUserBederr()?.also { userBederr -> userBederr.verified_mobile_number = true })
                _uiMutable.postValue(VerifyPhoneResult.SentCodeSuccess)
            } else if (resultCall is OperationResult.Error) {
                _uiMutable.postValue(VerifyPhoneResult.SentCodeFailure)
            }
        }
    }

    fun verifyPhone() {
        viewModelScope.launch {
            _uiMutable.postValue(VerifyPhoneResult.Loading)

            val resultCall = withContext(Dispatchers.IO) {
                // Only the token is sent here, and the same empty-string fallback applies.
                return@withContext userRepository.sendRepsolCodeVerifyPhone(sessionManager.getUserToken() ?: "")
            }

            if (resultCall is OperationResult.Success) {
                _uiMutable.postValue(VerifyPhoneResult.VerifyPhoneSuccess)
            } else if (resultCall is OperationResult.Error) {
                _uiMutable.postValue(VerifyPhoneResult.VerifyPhoneFailure)
            }
        }
    }
}
