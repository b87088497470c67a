/*
 * Runs PIN security operations for the current session and publishes their progress and outcome as
 * LiveData. Each public method launches a coroutine in the ViewModel scope and posts Loading. It
 * then calls the matching repository method on the IO dispatcher with the session token and the
 * code, and maps the OperationResult to a success state or an Error state. All three methods write
 * to one shared stream, so observers see whichever state was posted last.
 */
package com.evvotec.presentation.autoservice.pin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.UserRepository
import com.evvotec.presentation.autoservice.helper.PINSecurityUpdate
import com.evvotec.presentation.autoservice.helper.PinSecurityResult
import com.evvotec.util.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PinSecurityViewModel(
    private val sessionManager: SessionManager,
    private val userRepository: UserRepository
) : ViewModel() {

    /**
     * Single backing state stream, written only through postValue, so the value reaches observers
     * on the main thread; the public property exposes it read-only.
     */
    private val _uiMutable = MutableLiveData<PinSecurityResult>()
    val uiMutable: LiveData<PinSecurityResult> get() = _uiMutable

    fun createPinSecurity(code: String) {
        viewModelScope.launch {
            _uiMutable.postValue(PinSecurityResult.Loading)
            // A missing session token becomes an empty string, and the request is still sent.
            val result = withContext(Dispatchers.IO) {
                userRepository.createPinSecurity(
                    sessionManager.getUserToken() ?: "",
                    code
                )
            }
            // A null success payload is mapped to an empty string, so success states never carry
            // null.
            when(result) {
                is OperationResult.Success ->
                    _uiMutable.postValue(PinSecurityResult.CreatePINSuccess(result.data ?: ""))
                is OperationResult.Error ->
                    _uiMutable.postValue(PinSecurityResult.Error(result.message))
            }
        }
    }
    /**
     * Same flow as creation, but it forwards the update type and reports UpdatePINSuccess.
     */
    fun updatePinSecurity(code: String, type: PINSecurityUpdate){
        viewModelScope.launch {
            _uiMutable.postValue(PinSecurityResult.Loading)
            val result = withContext(Dispatchers.IO) {
                userRepository.updatePinSecurity(
                    sessionManager.getUserToken() ?: "",
                    code,
                    type
                )
            }
            when(result) {
                is OperationResult.Success ->
                    _uiMutable.postValue(PinSecurityResult.UpdatePINSuccess(result.data ?: ""))
                is OperationResult.Error ->
                    _uiMutable.postValue(PinSecurityResult.Error(result.message))
            }
        }
    }
    /**
     * Validation reports the generic Success state, which sets it apart from the create and update
     * outcomes.
     */
    fun validatePinSecurity(code: String) {
        viewModelScope.launch {
            _uiMutable.postValue(PinSecurityResult.Loading)
            val result = withContext(Dispatchers.IO) {
                userRepository.validatePinSecurity(
                    sessionManager.getUserToken() ?: "",
                    code
                )
            }
            when(result) {
                is OperationResult.Success ->
                    _uiMutable.postValue(PinSecurityResult.Success(result.data ?: ""))
                is OperationResult.Error ->
                    _uiMutable.postValue(PinSecurityResult.Error(result.message))
            }
        }
    }
}
