/*
 * Drives the saved-cards screen. Each action first sets the shared LiveData to Loading, then runs
 * one repository call on the IO dispatcher with the session's user token. It then posts a
 * CardResult for a success or an error. Every action writes to the same stream, so calls that
 * overlap interleave their states and observers see only the most recent one.
 */
package com.evvotec.presentation.autoservice.card

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.AutoserviceRepository
import com.evvotec.models.Card
import com.evvotec.presentation.autoservice.helper.CardResult
import com.evvotec.util.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CardsViewModel(
    private val repository: AutoserviceRepository,
    private val sessionManager: SessionManager
) : ViewModel() {

    /**
     * Single backing stream for all four actions. Only the read-only LiveData view is exposed to
     * observers.
     */
    private val _uiMutable = MutableLiveData<CardResult>()
    val uiMutable: LiveData<CardResult> get() = _uiMutable

    fun appHasPinSecurity(): Boolean {
        // Yields false when the session holds no app or when the app's flag is null.
        return sessionManager.getApp()?.require_pin ?: false
    }

    /**
     * The position is not sent to the repository. It is only echoed back in Delete so the view can
     * remove that row.
     */
    fun deleteCard(card_id: String, position: Int) {
        viewModelScope.launch {
            // The value is set synchronously on the main thread, so Loading reaches observers
            // before the IO call starts. Later results arrive through postValue, which queues them
            // onto the main thread.
            _uiMutable.value = CardResult.Loading

            val cancelResponse = withContext(Dispatchers.IO) {
                // A missing token becomes an empty string and the request is still made.
                val user_token = sessionManager.getUserToken() ?: ""
                repository.deleteCard(user_token, card_id)
            }

            (cancelResponse as? OperationResult.Success)?.let {
                _uiMutable.postValue(CardResult.Delete(position))
            }

            (cancelResponse as? OperationResult.Error)?.let {
                _uiMutable.postValue(CardResult.Error(it.message.orEmpty()))
            }
        }
    }

    fun getCards() {
        viewModelScope.launch {
            _uiMutable.value = CardResult.Loading

            val response = withContext(Dispatchers.IO) {
                val user_token = sessionManager.getUserToken() ?: ""
                repository.getCards(user_token)
            }

            (response as? OperationResult.Success<List<Card>>)?.let { successResponse ->
                _uiMutable.postValue(CardResult.Cards(successResponse.data))
            }

            (response as? OperationResult.Error)?.let { errorResponse ->
                _uiMutable.postValue(CardResult.Error(errorResponse.message.orEmpty()))
            }
        }
    }

    fun getUrlToAddCard() {
        viewModelScope.launch {
            _uiMutable.value = CardResult.Loading

            val cancelResponse = withContext(Dispatchers.IO) {
                val user_token = sessionManager.getUserToken() ?: ""
                repository.getUrlToAddCard(user_token)
            }

            (cancelResponse as? OperationResult.Success)?.let {
                // The success payload is passed to Add through toString.
                _uiMutable.postValue(CardResult.Add(it.data.toString()))
            }

            (cancelResponse as? OperationResult.Error)?.let {
                _uiMutable.postValue(CardResult.Error(it.message.orEmpty()))
            }
        }
    }

    fun updateFavoriteCard(card_id: String) {
        viewModelScope.launch {
            _uiMutable.value = CardResult.Loading

            val response = withContext(Dispatchers.IO) {
                val user_token = sessionManager.getUserToken() ?: ""
                repository.cardFavorite(card_id, user_token)
            }

            (response as? OperationResult.Success<List<Card>>)?.let { successResponse ->
                _uiMutable.postValue(CardResult.Favorite(successResponse.data))
            }

            (response as? OperationResult.Error)?.let { errorResponse ->
                _uiMutable.postValue(CardResult.FavoriteError(errorResponse.message.orEmpty()))
            }
        }
    }
}
