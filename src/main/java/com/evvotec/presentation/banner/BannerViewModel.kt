/*
 * Loads adverts for the current session from BannerRepository and exposes the outcome as LiveData
 * of ResultViewState. getBanners first posts Loading, then runs the repository call on the IO
 * dispatcher. It finally posts Success with the list, or Error with a message. Each call launches
 * a new coroutine in viewModelScope, which is cancelled when the ViewModel is cleared.
 */
package com.evvotec.presentation.banner

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvotec.base.ResultViewState
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.BannerRepository
import com.evvotec.models.Advert
import com.evvotec.util.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BannerViewModel constructor(
    private val sessionManager: SessionManager,
    private val repository: BannerRepository
) : ViewModel() {

    /**
     * Only this class writes the state; observers get the read-only uiMutable view.
     */
    private val _uiMutable = MutableLiveData<ResultViewState<List<Advert>>>()
    val uiMutable: LiveData<ResultViewState<List<Advert>>> get() = _uiMutable

    fun getBanners() {
        viewModelScope.launch {
            _uiMutable.postValue(ResultViewState.Loading)
            val result = withContext(Dispatchers.IO) {
                // When the session has no token, the request is still sent, with an empty token.
                repository.getBanners(
                    token = sessionManager.getUserToken() ?: "",
                    program = "j8DeEW"
                )
            }
            when (result) {
                is OperationResult.Success -> {
                   // A successful result whose data is null is still reported to the UI as an
                   // error, with a fixed message.
                   result.data?.also {
                       _uiMutable.postValue(ResultViewState.Success(it))
                   } ?: run {
                       _uiMutable.postValue(
                           ResultViewState.Error("No ha sido posible obtener los banners.")
                       )
                   }
                }
                is OperationResult.Error -> {
                    // A null error message is posted as an empty string.
                    _uiMutable.postValue(
                        ResultViewState.Error(result.message ?: "")
                    )
                }
            }
        }
    }
}
