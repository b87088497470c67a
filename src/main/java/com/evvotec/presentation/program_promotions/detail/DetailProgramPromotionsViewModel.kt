/*
 * Loads a program promotion's detail, its related promotions, a code request and three exchange
 * flows (external codes, code generation and QR), and exposes each result through a read-only
 * LiveData backed by a private mutable one. Each action launches a coroutine in viewModelScope,
 * runs a request object on Dispatchers.IO with this ViewModel and the ids, then maps
 * OperationResult Success or Error into the matching sealed UI state. The detail and related loads
 * are skipped once their LiveData holds a value, while the other actions run on every call. The
 * three exchange actions share one LiveData, so their loading, result and error states replace
 * each other in the order they are posted.
 */
package com.evvotec.presentation.program_promotions.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.ProgramRepository
import com.evvotec.models.ProgramPromotion
import com.evvotec.presentation.base.BaseViewModel
import com.evvotec.presentation.program_promotions.exchange.PromotionExchangeResult
import com.evvotec.util.SessionManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Needs a ProgramRepository and SessionManager, and start must be called to fill isHasDocument.
 */
class DetailProgramPromotionsViewModel(
    val repository: ProgramRepository,
    val sessionManager: SessionManager
) : BaseViewModel() {

    private val _uiPromotion = MutableLiveData<ProgramPromotionSealed>()
    val uiPromotion: LiveData<ProgramPromotionSealed>
        get() = _uiPromotion

    private val _uiRelatedPromotion = MutableLiveData<RelatedProgramPromotionSealed>()
    val uiRelatedPromotion: LiveData<RelatedProgramPromotionSealed>
        get() = _uiRelatedPromotion

    private val _uiGetCode = MutableLiveData<GetCodeProgramPromotionSealed>()
    val uiGetCode: LiveData<GetCodeProgramPromotionSealed>
        get() = _uiGetCode

    private val _isPurchase = MutableLiveData<Boolean>()
    val isPurchase: LiveData<Boolean>
        get() = _isPurchase

    private val _isHasDocument = MutableLiveData<Boolean>()
    val isHasDocument: LiveData<Boolean>
        get() = _isHasDocument

    private val _numberStamps = MutableLiveData<Int>()
    val numberStamps: LiveData<Int>
        get() = _numberStamps

    private val _promotionExchange = MutableLiveData<PromotionExchangeResult>()
    val promotionExchange: LiveData<PromotionExchangeResult>
        get() = _promotionExchange

    /**
     * Treats null required_stamps or available_stamps as 0 and returns how many stamps are still
     * missing.
     */
    private fun processStamps(programPromotion: ProgramPromotion): Int {
        val grid = mutableListOf<Boolean>()
        val numberStamps = programPromotion.required_stamps ?: 0
        for (i in 1..numberStamps) {
            if (i <= (programPromotion.available_stamps ?: 0)) {
                grid.add(true)
            } else {
                grid.add(false)
            }
        }

        // For example, required 10 and available 3 give 7, and required 5 with available 8 give
        // -3.
        return (programPromotion.required_stamps ?: 0) - (programPromotion.available_stamps ?: 0)
    }

    fun retrievePromotion(offerId: String, programId: String) {
        // Once any state has been stored, later calls, such as after a screen rotation, reuse it
        // instead of reloading.
        if (_uiPromotion.value == null) {
            viewModelScope.launch {
                // Loading is emitted before the request starts so the view can show progress while
                // the IO call runs.
                _uiPromotion.value = ProgramPromotionSealed.Loading
                val apiResult = withContext(Dispatchers.IO) {
                    // The request takes programId before offerId, the reverse of this method's
                    // parameter order.
                    DetailProgramPromotionsViewModelRetrievePromotionRequest(this@DetailProgramPromotionsViewModel, programId, offerId).invoke(this)
                }
                when (apiResult) {
                    is OperationResult.Success -> {
                        // A Success with null data posts nothing, so observers stay on Loading.
                        apiResult.data?.let { promotion ->
                            _uiPromotion.value = ProgramPromotionSealed.Success(promotion)
                            // isPurchase is true only when the promotion carries a non-null
                            // purchase.
                            _isPurchase.value = promotion.purchase != null
                            // Only promotions that need at least one stamp get a computed
                            // remaining count.
                            if ((promotion.required_stamps ?: 0) >= 1) {
                                _numberStamps.value = processStamps(promotion)
                            } else {
                                // -1 marks a promotion without stamps (required null or 0), which
                                // differs from a computed 0 meaning all stamps are collected.
                                _numberStamps.value = -1
                            }
                        }
                    }
                    is OperationResult.Error -> {
                        // Errors are posted with postValue and fall back to a fixed Spanish
                        // message when the result has no message.
                        _uiPromotion.postValue(
                            ProgramPromotionSealed.Error(
                                apiResult.message ?: "Algo sucedió mal, intentarlo más adelante"
                            )
                        )
                    }
                }
            }
        }
    }

    fun retrieveLastedPromotions(offerId: String, programId: String) {
        // No Loading state is set here, so this guard only blocks repeat calls after a Success or
        // Error has been stored.
        if (_uiRelatedPromotion.value == null) {
            viewModelScope.launch {
                val apiResult = withContext(Dispatchers.IO) {
                    DetailProgramPromotionsViewModelRetrieveLastedPromotionsRequest(this@DetailProgramPromotionsViewModel, programId, offerId).invoke(this)
                }
                when (apiResult) {
                    is OperationResult.Success -> {
                        // Only the results list of the response is forwarded to the view.
                        apiResult.data?.let { promotions ->
                            _uiRelatedPromotion.value = RelatedProgramPromotionSealed.Success(
                                promotions.results
                            )
                        }
                    }
                    is OperationResult.Error -> {
                        _uiRelatedPromotion.postValue(
                            RelatedProgramPromotionSealed.Error(
                                apiResult.message ?: "Algo sucedió mal, intentarlo más adelante"
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs on every call without a guard, so each tap sends a new request.
     */
    fun getCode(offerId: String, programId: String) {
        viewModelScope.launch {
            val apiResult = withContext(Dispatchers.IO) {
                DetailProgramPromotionsViewModelGetCodeRequest(this@DetailProgramPromotionsViewModel, programId, offerId).invoke(this)
            }
            when (apiResult) {
                is OperationResult.Success -> {
                    // The payload is ignored: any non-null data becomes Success(true), and null
                    // data posts nothing.
                    apiResult.data?.let {
                        _uiGetCode.postValue(GetCodeProgramPromotionSealed.Success(true))
                    }
                }
                is OperationResult.Error -> {
                    _uiGetCode.postValue(
                        GetCodeProgramPromotionSealed.Error(
                            apiResult.message ?: "Algo sucedió mal, intentarlo más adelante"
                        )
                    )
                }
            }
        }
    }

    fun start() {
        // Holds null when no user is stored in the session, otherwise whether that user has a
        // document.
        _isHasDocument.value = sessionManager.getUserBederr()?.hasDocument()
    }

    //Codigos para canjear
    fun getExternalCodesPromotion(promotionUid: String) {
        viewModelScope.launch {
            // ShowLoading is posted before the request, and the later result or error replaces it
            // on the shared promotionExchange.
            _promotionExchange.postValue(PromotionExchangeResult.ShowLoading)

            val apiResult = withContext(Dispatchers.IO) {
                DetailProgramPromotionsViewModelGetExternalCodesPromotionRequest(this@DetailProgramPromotionsViewModel, promotionUid).invoke(this)
            }
            when (apiResult) {
                is OperationResult.Success -> {
                    // Null results become an empty list, so the view always receives a list of
                    // codes.
                    apiResult.data?.let { data ->
                        _promotionExchange.postValue(PromotionExchangeResult.ShowExternalCodes(data.results ?: arrayListOf()))
                    }
                }

                is OperationResult.Error -> {
                    _promotionExchange.postValue(
                        PromotionExchangeResult.ShowError(
                            apiResult.message ?: "Algo sucedió mal, intentarlo más adelante"
                        )
                    )
                }
            }
        }
    }

    //Generar codigos de la promocion
    fun generateExternalCodesPromotion(promotionUid: String) {
        viewModelScope.launch {
            // Writes to the same promotionExchange as the other exchange actions, so observers see
            // whichever of them posts last.
            _promotionExchange.postValue(PromotionExchangeResult.ShowLoading)

            val apiResult = withContext(Dispatchers.IO) {
                DetailProgramPromotionsViewModelGenerateExternalCodesPromotionRequest(this@DetailProgramPromotionsViewModel, promotionUid).invoke(this)
            }
            when (apiResult) {
                is OperationResult.Success -> {
                    apiResult.data?.let { data ->
                        _promotionExchange.postValue(PromotionExchangeResult.ShowPromotionExchange(data))
                    }
                }

                is OperationResult.Error -> {
                    _promotionExchange.postValue(
                        PromotionExchangeResult.ShowError(
                            apiResult.message ?: "Algo sucedió mal, intentarlo más adelante"
                        )
                    )
                }
            }
        }
    }

    //Generar QR de la promocion
    fun generatePromotionQR(promotionUid: String) {
        viewModelScope.launch {
            _promotionExchange.postValue(PromotionExchangeResult.ShowLoading)

            val apiResult = withContext(Dispatchers.IO) {
                DetailProgramPromotionsViewModelGeneratePromotionQRRequest(this@DetailProgramPromotionsViewModel, promotionUid).invoke(this)
            }
            when (apiResult) {
                is OperationResult.Success -> {
                    // Success must carry data here: the non-null assertion throws on null, whereas
                    // the other actions skip posting.
                    _promotionExchange.postValue(PromotionExchangeResult.ShowPromotionQRCode(apiResult.data!!))
                }

                is OperationResult.Error -> {
                    _promotionExchange.postValue(PromotionExchangeResult.ShowError(apiResult.message ?: "Algo sucedió mal, intentarlo más adelante"))
                }
            }
        }
    }
}
