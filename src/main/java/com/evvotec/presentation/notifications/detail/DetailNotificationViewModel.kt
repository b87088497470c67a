/*
 * Loads one notification for the detail screen and exposes its progress as LiveData of
 * ResultViewState. retrieveNotification posts Loading, fetches on the IO dispatcher with the
 * session's user token, then posts Success with the notification or Error with a message. The
 * screen observes uiNotification to render each state.
 */
package com.evvotec.presentation.notifications.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.evvotec.base.ResultViewState
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.NotificationsRepository
import com.evvotec.models.Notification
import com.evvotec.presentation.base.BaseViewModel
import com.evvotec.util.SessionManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DetailNotificationViewModel(
    private val repository: NotificationsRepository,
    private val sessionManager: SessionManager
): BaseViewModel() {

    private val _uiNotification = MutableLiveData<ResultViewState<Notification>>()
    val uiNotification: LiveData<ResultViewState<Notification>> = _uiNotification

    fun retrieveNotification(idNotification: String) {
        // While the current state is Loading, a new call returns at once, so repeated calls during
        // a fetch do not start a second request.
        if (_uiNotification.value is ResultViewState.Loading) return

        _uiNotification.value = ResultViewState.Loading
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val token = sessionManager.userToken ?: ""
                repository.getNotification(token, idNotification)
            }

            when (result) {
                is OperationResult.Success -> {
                    val data = result.data ?: run {
                        _uiNotification.postValue(ResultViewState.Error("Algo sucedió mal, intentarlo más adelante"))
                        return@launch
                    }
                    _uiNotification.postValue(ResultViewState.Success(data))
                }
                is OperationResult.Error -> {
                    // When the error carries no message, a fixed Spanish fallback text is shown
                    // instead.
                    val errorMessage = result.message ?: "Algo sucedió mal, intentarlo más adelante"
                    _uiNotification.postValue(ResultViewState.Error(errorMessage))
                }
            }
        }
    }

}
