/*
 * Holds the state of a self-service purchase screen: it loads saved cards, a discount quote and
 * supplier availability, and registers and confirms purchases through the repository. Every
 * outcome goes to one LiveData of AutoserviceResult. Each asynchronous method launches in
 * viewModelScope and most first set a loading state. The repository call runs on the IO
 * dispatcher, and its OperationResult Success or Error is then mapped to a result state. The
 * session manager supplies the token, the plates and the stored user objects.
 */
package com.evvotec.presentation.autoservice

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.Supply
import com.evvotec.data.repositories.AutoserviceRepository
import com.evvotec.models.Card
import com.evvotec.models.PaymentData
import com.evvotec.models.UserBederr
import com.evvotec.models.UserRepsol
import com.evvotec.presentation.autoservice.helper.AutoserviceResult
import com.evvotec.util.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AutoserviceViewModel(
    internal val repository: AutoserviceRepository,
    internal val sessionManager: SessionManager
) : ViewModel() {

    /**
     * Single stream shared by all calls, so a later result replaces an earlier one and observers
     * see only the latest state.
     */
    private val _uiMutable = MutableLiveData<AutoserviceResult>()
    val uiMutable : LiveData<AutoserviceResult>
        get() = _uiMutable

    fun getCards() {
        viewModelScope.launch {
            // Set directly because viewModelScope starts on the main thread, so the loading state
            // is in place before the IO call starts.
            _uiMutable.value = AutoserviceResult.LoadingPreData

            val result = withContext(Dispatchers.IO) {
                // A missing token is sent as an empty string rather than skipping the call.
                repository.getCards(sessionManager.getUserToken() ?: "")
            }

            when (result) {
                is OperationResult.Success -> {
                    // A success with no data is reported as a loading error with the same default
                    // text as an Error result.
                    result.data?.let {
                        _uiMutable.postValue(AutoserviceResult.Cards(it))
                    } ?: kotlin.run {
                        _uiMutable.postValue(AutoserviceResult.ErrorLoading("Lo sentimos, no ha sido posible obtener las tarjetas."))
                    }
                }
                is OperationResult.Error -> _uiMutable.postValue(AutoserviceResult.ErrorLoading(result.message ?: "Lo sentimos, no ha sido posible obtener las tarjetas."))
            }
        }
    }

    fun getDiscount(request: PaymentData) {
        viewModelScope.launch {
            _uiMutable.value = AutoserviceResult.LoadingDiscount

            val result = withContext(Dispatchers.IO) {
                with(repository) {
                    loadDiscount(request)
                }
            }

            when (result) {
                is OperationResult.Success -> {
                    result.data?.let {
                        // A missing article or field becomes 0.0, so an empty article yields
                        // Discount(0.0, 0.0, 0.0).
                        val amount = it.article?.amount ?: 0.0
                        val discount = it.article?.discount ?: 0.0
                        val quantity = it.article?.quantity ?: 0.0

                        _uiMutable.postValue(AutoserviceResult.Discount(amount, discount, quantity))
                    }
                }
                is OperationResult.Error -> _uiMutable.postValue(AutoserviceResult.DiscountMessage(result.message ?: ""))
            }
        }
    }

    fun getPlates(): Array<String?> {
        // Null plates stay as null entries; with no Repsol user or no promocards the result is an
        // empty array.
        return sessionManager.getUserRepsol()?.promocards?.map { it.plate }?.toTypedArray() ?: emptyArray()
    }

    /**
     * Emits no loading state first, and an Error reuses the payment-failure text as a loading
     * error.
     */
    fun getSupplierAvailability(supplies: List<Supply>, code: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                with(repository) {
                    loadSupplierAvailability(code, supplies)
                }
            }

            when (result) {
                is OperationResult.Success -> {
                    _uiMutable.postValue(AutoserviceResult.SuppliesAvailable(result.data ?: emptyList()))
                }
                is OperationResult.Error -> {
                    _uiMutable.postValue(AutoserviceResult.ErrorLoading(result.message ?: "¡Algo salió mal con tu pago! No hemos podido procesar tu operación :("))
                }
            }
        }
    }

    /**
     * Throws if the session holds no Bederr user, so it may only be called once that user is
     * stored.
     */
    fun getUser(): UserBederr = sessionManager.getUserBederr()!!

    /**
     * Throws the same way when the session holds no Repsol user.
     */
    fun getUserRepsol(): UserRepsol = sessionManager.getUserRepsol()!!

    fun registerPurchase(request: PaymentData) {
        viewModelScope.launch {
            _uiMutable.value = AutoserviceResult.Loading

            val result = withContext(Dispatchers.IO) {
                with(repository) {
                    submitPurchase(request)
                }
            }

            // Set at once (this runs on the main thread): a posted result would give way to a price answer posted after it
            when (result) {
                is OperationResult.Success -> _uiMutable.value = AutoserviceResult.SuccessPurchase(result.data!!)
                is OperationResult.Error -> _uiMutable.value = AutoserviceResult.ErrorPurchase(result.message ?: "¡Algo salió mal con tu pago! No hemos podido procesar tu operación :(")
            }
        }
    }

    /**
     * Changes the given cards in place and returns the same list. For example, with A as favorite
     * and B selected, A becomes false and B becomes true. If no id matches, no card is left as
     * favorite.
     */
    fun setSelectedCard(card: Card?, cards: List<Card>): List<Card> {
        val favorite = cards.find {
            it.favorite
        }

        favorite?.favorite = false

        val newCard = cards.find {
            it.id == card?.id
        }
        newCard?.favorite = true

        return cards
    }

    fun verifyPurchase(transactionCode: String) {
        viewModelScope.launch {
            _uiMutable.value = AutoserviceResult.LoadingVerifyPurchase

            val result = withContext(Dispatchers.IO) {
                with(repository) {
                    confirmPurchase(transactionCode)
                }
            }

            // Shared by the false-confirmation branch and the message-less Error branch.
            val defaultMessage = "¡Algo salió mal con tu pago! No hemos podido procesar tu operación :("
            when (result) {
                is OperationResult.Success -> {
                    // The Boolean data decides the state: true shows the confirmation text and
                    // false is treated as a failed purchase.
                    if (result.data!!)
                        _uiMutable.value = AutoserviceResult.SuccessVerifyPurchase("¡Bien! Tu pago ha sido confirmado :)")
                    else
                        _uiMutable.value = AutoserviceResult.ErrorPurchase(defaultMessage)
                }
                is OperationResult.Error -> _uiMutable.value = result.message.let { AutoserviceResult.ErrorPurchase(it ?: defaultMessage) }
            }
        }
    }
}
