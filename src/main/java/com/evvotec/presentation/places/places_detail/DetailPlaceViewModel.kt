/*
 * Loads one place's details for the detail screen and exposes the user held in the session.
 * getDetailPlace first publishes Loading, then fetches on the IO dispatcher using the session
 * token, then publishes either Error or Detail with the returned data. The screen observes
 * uiMutable to follow these states. loadUserRepsol copies the session's user into userRepsol on
 * the caller's thread.
 */
package com.evvotec.presentation.places.places_detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.PlaceRepository
import com.evvotec.models.UserRepsol
import com.evvotec.presentation.places.helper.PlaceResult
import com.evvotec.util.SessionManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DetailPlaceViewModel constructor(
    private val repository: PlaceRepository,
    private val sessionManager: SessionManager
) : ViewModel() {

    private val _uiMutable = MutableLiveData<PlaceResult>()
    val uiMutable: LiveData<PlaceResult>
        get() = _uiMutable


    private val _userRepsol = MutableLiveData<UserRepsol>()
    val userRepsol: LiveData<UserRepsol>
        get() = _userRepsol

    fun getDetailPlace(placeUid: String) {

        // viewModelScope runs on the main dispatcher, so setting LiveData values directly is
        // allowed, and the job is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            _uiMutable.value = PlaceResult.Loading
            val result = withContext(Dispatchers.IO) {
                // If no token is stored, an empty string is sent and the request is still made.
                repository.getPlace(sessionManager.getUserToken() ?: "", placeUid)
            }
            when (result) {
                is OperationResult.Error -> _uiMutable.value = PlaceResult.Error
                is OperationResult.Success -> {
                    _uiMutable.value = PlaceResult.Detail(result.data)

                }
            }
        }
    }

    fun loadUserRepsol() {
        // This sets the LiveData value directly, so it must be called from the main thread.
        _userRepsol.value = sessionManager.getUserRepsol()
    }
}
