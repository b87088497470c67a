/*
 * Drives the LATAM benefit screen. Each public method reads the session token, posts Loading, runs
 * one call on the IO dispatcher inside viewModelScope, and posts the outcome to uiMutable as a
 * LatamSealed value. All four methods share this one state stream, so a call made while Loading is
 * the current value starts nothing. Both subscribe flows also write back the stored default
 * benefit program, and subscribeRepsol reads the member id that subscribeLatam saved there.
 */
package com.evvotec.presentation.client_benefits.latam

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.LatamRepository
import com.evvotec.models.LatamRepsolSubscribe
import com.evvotec.util.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LatamViewModel(
    internal val repository: LatamRepository,
    private val sessionManager: SessionManager
) :
    ViewModel() {
    /**
     * Single state holder shared by all four actions. The Loading guard reads it through value,
     * and updates go through postValue, so they can be issued from the IO-bound coroutine.
     */
    private val _uiMutable = MutableLiveData<LatamSealed>()
    val uiMutable: LiveData<LatamSealed> = _uiMutable

    fun getDataLatam() {
        // A call made while Loading is the current value does nothing, so a second request cannot
        // start while one is pending.
        if (_uiMutable.value !is LatamSealed.Loading) {
            _uiMutable.postValue(LatamSealed.Loading)
            // A missing token becomes an empty string instead of stopping the call.
            val token = sessionManager.userToken.orEmpty()

            viewModelScope.launch {
                // The repository call runs on Dispatchers.IO and the when resumes in
                // viewModelScope. Any other OperationResult subtype reaches the empty else branch
                // and posts nothing.
                when (val result = withContext(Dispatchers.IO) { repository.getInfoLatam(token) }) {
                    is OperationResult.Success -> {
                        result.data?.let {
                            _uiMutable.postValue(LatamSealed.ShowDataLatam(it))
                        }
                    }

                    is OperationResult.Error -> {
                        // Falls back to a fixed Spanish message when the error carries none.
                        _uiMutable.postValue(
                            LatamSealed.Error(
                                result.message ?: "No se ha podido encontrar su solicitud"
                            )
                        )
                    }
                    else -> {}
                }
            }
        }


    }

    /**
     * Same flow as getDataLatam, but the success data is posted as ShowTermsLatam.
     */
    fun getTerms() {
        if (_uiMutable.value !is LatamSealed.Loading) {
            _uiMutable.postValue(LatamSealed.Loading)
            val token = sessionManager.userToken.orEmpty()

            viewModelScope.launch {
                when (val result = withContext(Dispatchers.IO) { repository.getTermsLatam(token) }) {
                    is OperationResult.Success -> {
                        result.data?.let {
                            _uiMutable.postValue(LatamSealed.ShowTermsLatam(it))
                        }
                    }

                    is OperationResult.Error -> {
                        _uiMutable.postValue(
                            LatamSealed.Error(
                                result.message ?: "No se ha podido encontrar su solicitud"
                            )
                        )
                    }
                    else -> {}
                }
            }
        }


    }

    fun subscribeLatam() {
        if (_uiMutable.value !is LatamSealed.Loading) {
            _uiMutable.postValue(LatamSealed.Loading)
            val token = sessionManager.userToken.orEmpty()

            viewModelScope.launch {
                when (val result = withContext(Dispatchers.IO) { repository.subscribeLatam(token) }) {
                    is OperationResult.Success -> {
                        result.data?.let {
                            // Keep the new member id on the stored benefit program
                            sessionManager.defaultBenefitProgram?.apply {
                                latam_member_id = it.latam_member_id
                            }.also {
                                // Here it is the stored program, not the response. The write-back
                                // assigns the updated object, or assigns null again when no
                                // program was stored.
                                sessionManager.defaultBenefitProgram = it
                            }
                            // Here it is the response data again.
                            _uiMutable.postValue(LatamSealed.SuccessSubscribeLatam(it))
                        }
                    }

                    is OperationResult.Error -> {
                        _uiMutable.postValue(
                            LatamSealed.Error(
                                result.message ?: "No se ha podido encontrar su solicitud"
                            )
                        )
                    }
                    else -> {}
                }
            }
        }


    }

    fun subscribeRepsol(publicity: Boolean) {
        // This is null when no default program or no member id is stored. The model is built
        // before the Loading check, so it is built even when the call is then skipped.
        val latamMember = sessionManager.defaultBenefitProgram?.latam_member_id
        val model = LatamRepsolSubscribe(publicity, latamMember)
        if (_uiMutable.value !is LatamSealed.Loading) {
            _uiMutable.postValue(LatamSealed.Loading)
            val token = sessionManager.userToken.orEmpty()
            // The user's full name, or empty when there is no user or name, is passed to
            // subscribeRepsolResult with the token and model.
            val userData = sessionManager.userBederr?.fullName.orEmpty()

            viewModelScope.launch {
                when (val result =
                    withContext(Dispatchers.IO) { subscribeRepsolResult(token, model, userData) }) {
                    is OperationResult.Success -> {
                        // The Repsol membership flag is set on every Success, before the check on
                        // whether data is null.
                        sessionManager.defaultBenefitProgram?.apply {
                            is_member_repsol_latam = true
                        }.also {
                            sessionManager.defaultBenefitProgram = it
                        }
                        result.data?.let {
                            _uiMutable.postValue(LatamSealed.SuccessSubscribeRepsol(it))
                        }
                    }

                    is OperationResult.Error -> {
                        _uiMutable.postValue(
                            LatamSealed.Error(
                                result.message ?: "No se ha podido encontrar su solicitud"
                            )
                        )
                    }
                    else -> {}
                }
            }
        }


    }

}
