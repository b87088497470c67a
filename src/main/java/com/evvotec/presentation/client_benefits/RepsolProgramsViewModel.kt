/*
 * Loads the external programs for the signed-in user's company and exposes the result as
 * ExternalProgramsSealed states through uiMutable. getExternalPrograms posts Loading, runs the
 * repository call on the IO dispatcher inside viewModelScope, and then posts either ShowPrograms
 * or Error.
 */
package com.evvotec.presentation.client_benefits

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.UserRepository
import com.evvotec.models.ListExternalProgram
import com.evvotec.util.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RepsolProgramsViewModel(
    private val repository: UserRepository,
    private val sessionManager: SessionManager
) : ViewModel() {
    private val _uiMutable = MutableLiveData<ExternalProgramsSealed>()
    val uiMutable: LiveData<ExternalProgramsSealed> = _uiMutable

    fun getExternalPrograms() {
        // Skips the request while the current state is Loading, so repeated calls during a fetch
        // don't start parallel requests.
        if (_uiMutable.value is ExternalProgramsSealed.Loading) return
        _uiMutable.postValue(ExternalProgramsSealed.Loading)
        // A missing token becomes an empty string, and the request is still sent.
        val token = sessionManager.getUserToken() ?: ""

        viewModelScope.launch {
            val response: OperationResult<ListExternalProgram> = withContext(Dispatchers.IO) {
                repository.getExternalPrograms(token, sessionManager.getApp()?.company?.uid?: "")
            }
            // An Error without a message falls back to a fixed text. A Success whose data is null
            // returns without posting a new state.
            when (response) {
                is OperationResult.Success -> {
                    val data = response.data ?: return@launch
                    _uiMutable.postValue(ExternalProgramsSealed.ShowPrograms(data))
                }
                is OperationResult.Error -> _uiMutable.postValue(ExternalProgramsSealed.Error(response.message?: "No se ha podido encontrar su solicitud"))
            }
        }
    }
}
