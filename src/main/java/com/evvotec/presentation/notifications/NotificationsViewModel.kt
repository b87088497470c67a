/*
 * Loads the user's notifications one page at a time and exposes them as LiveData. Each call
 * publishes Loading, fetches on the IO dispatcher with the session token, then posts either
 * Success or Error. Success carries every page collected so far, not just the new one. Creating
 * the view model fetches page 1 straight away. Later calls with higher page numbers add to the
 * first stored response, and isLastPage lets the caller stop asking once the server reports no
 * further page.
 */
package com.evvotec.presentation.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evvotec.base.ResultViewState
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.NotificationsRepository
import com.evvotec.models.Notification
import com.evvotec.presentation.base.BaseViewModel
import com.evvotec.util.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationsViewModel(
    private val repository: NotificationsRepository,
    private val sessionManager: SessionManager,
) : BaseViewModel() {

    private val _uiMutable = MutableLiveData<ResultViewState<List<Notification>>>()
    val uiMutable: LiveData<ResultViewState<List<Notification>>> = _uiMutable
    /**
     * True once the latest response has a null next, or the response itself is null.
     */
    var isLastPage = false
    /**
     * Holds the first non-null response. Its results list is then grown in place by each later
     * page.
     */
    var notificationsResponse: ListResponse<Notification>? = null

    init {
        getNotifications(1)
    }

    // Appends the new page to the results collected so far
    private fun handleNotificationsResponse(notificationsResponse: ListResponse<Notification>?): ResultViewState<List<Notification>> {
        isLastPage = notificationsResponse?.next == null

        // A null first response leaves this empty, so the next non-null response becomes the
        // store.
        if (this.notificationsResponse == null) {
            this.notificationsResponse = notificationsResponse
        } else {

            val oldResult = this.notificationsResponse!!.results
            val newResult = notificationsResponse?.results

            if (newResult != null && oldResult != null){
                // Appends in place, so every Success after the first carries the same list object,
                // now longer.
                oldResult.addAll(newResult)
            }
        }

        var dataToSend: MutableList<Notification>? = null

        if (this.notificationsResponse != null && this.notificationsResponse?.results != null) {
            dataToSend = this.notificationsResponse?.results
        } else if (notificationsResponse != null) {
            dataToSend = notificationsResponse.results
        }
        return ResultViewState.Success(dataToSend.orEmpty())
    }

    fun getNotifications(page: Int) {
        viewModelScope.launch {

            _uiMutable.value = ResultViewState.Loading
            val result = withContext(Dispatchers.IO) {
                // With no stored token, an empty string is sent.
                repository.getNotifications(sessionManager.getUserToken() ?: "", page)
            }

            when (result) {
                is OperationResult.Success -> {
                    _uiMutable.postValue(handleNotificationsResponse(result.data))
                }
                is OperationResult.Error -> {
                    // An Error with a null message posts an Error state with an empty message.
                    _uiMutable.postValue(ResultViewState.Error(result.message.orEmpty()))
                }

                else -> {}
            }
        }
    }
}
