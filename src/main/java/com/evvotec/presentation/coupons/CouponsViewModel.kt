/*
 * Loads coupons for the user's default benefit program page by page and publishes each step as a
 * CouponsSealed state through uiMutable. getCoupons is the single entry point: with no list yet,
 * or with reset set, it fetches the first page; otherwise it fetches the URL kept in _next and
 * appends the results. The accumulated list and next-page URL live in private LiveData. moreJob
 * holds the running page request so a reload can cancel it. Network work runs on Dispatchers.IO.
 */
package com.evvotec.presentation.coupons

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.CouponsRepository
import com.evvotec.models.CouponList
import com.evvotec.util.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CouponsViewModel(
    internal val repository: CouponsRepository,
    internal val sessionManager: SessionManager
) : ViewModel() {
    /**
     * Current screen state; its Loading and MoreLoading values also act as guards against
     * duplicate requests.
     */
    private val _uiMutable: MutableLiveData<CouponsSealed?> = MutableLiveData(null)
    val uiMutable: LiveData<CouponsSealed?> = _uiMutable

    /**
     * Every page loaded so far, kept as one mutable list; after paging, the Coupons state carries
     * this same list object.
     */
    private val _coupons: MutableLiveData<MutableList<CouponList>?> = MutableLiveData(null)
    /**
     * Next-page URL from the last response; null means no more pages, which blocks paging.
     */
    private val _next: MutableLiveData<String?> = MutableLiveData(null)
    private var moreJob: Job? = null

    fun getCoupons(reset: Boolean = false) {
        if (_coupons.value == null || reset) {
            if (_uiMutable.value !is CouponsSealed.Loading) {
                // Cancelling a pending page request stops it from appending stale results to the
                // list that this reload replaces.
                moreJob?.cancel()
                viewModelScope.launch {
                    // Set directly rather than posted, so the guard above sees Loading immediately
                    // on the next call.
                    _uiMutable.value = CouponsSealed.Loading
                    val result = withContext(Dispatchers.IO) {
                        // A missing token or default program is sent as an empty string instead of
                        // failing here.
                        val token = sessionManager.getUserToken() ?: ""
                        val benefitProgram = sessionManager.getDefaultBenefitProgram()
                        val benefitProgramId = benefitProgram?.uid ?: ""
                        repository.getCoupons(
                            token = token,
                            programId = benefitProgramId
                        )
                    }
                    when (result) {
                        is OperationResult.Success -> {
                            _uiMutable.postValue(
                                CouponsSealed.Coupons(
                                    result.data?.results ?: mutableListOf(),
                                    reset = true,
                                    full = result.data?.next == null
                                )
                            )
                            _coupons.postValue(result.data?.results ?: mutableListOf())
                            _next.postValue(result.data?.next)
                        }
                        is OperationResult.Error -> {
                            _uiMutable.postValue(
                                CouponsSealed.Error(
                                    result.message ?: "No se ha podido encontrar su solicitud"
                                )
                            )
                        }
                    }
                }
            }
        } else {
            // Fetch the next page, if there is one and it isn't already loading
            if (_uiMutable.value !is CouponsSealed.MoreLoading && _uiMutable.value !is CouponsSealed.Loading && _next.value != null) {
                moreJob = viewModelScope.launch {
                    _uiMutable.value = CouponsSealed.MoreLoading
                    val result = withContext(Dispatchers.IO) {
                        val url = _next.value ?: ""
                        val token = sessionManager.getUserToken() ?: ""
                        repository.getMoreCoupons(url, token)
                    }
                    when (result) {
                        is OperationResult.Success -> {
                            // Appends in place: with 20 coupons loaded and a page of 15, the list
                            // holds 35; if _coupons is null, nothing is added.
                            _coupons.value?.apply {
                                addAll(result.data?.results ?: mutableListOf())
                            }
                            _coupons.postValue(_coupons.value)
                            _uiMutable.postValue(
                                CouponsSealed.Coupons(
                                    _coupons.value ?: mutableListOf(),
                                    reset = false,
                                    full = result.data?.next == null
                                )
                            )
                            _next.postValue(result.data?.next)
                        }
                        is OperationResult.Error -> {
                            _uiMutable.postValue(
                                CouponsSealed.ErrorMore(
                                    result.message ?: "No se ha podido encontrar su solicitud"
                                )
                            )
                        }
                    }
                }
            }
        }
    }

}
