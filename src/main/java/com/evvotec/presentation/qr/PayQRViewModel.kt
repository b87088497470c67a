/*
 * Submits a QR purchase and reports its progress through a single LiveData stream.
 * registerPurchase posts Loading and builds a request map from the card and the scanned QR model.
 * It then sends that map on the IO dispatcher and posts either SuccesPurchase or Error. Observers
 * of uiMutable therefore see Loading followed by exactly one final result for each call.
 */
package com.evvotec.presentation.qr

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.PaymentRepository
import com.evvotec.models.Card
import com.evvotec.presentation.qr.helper.PayQRResult
import com.evvotec.presentation.qr.helper.QRModel
import com.evvotec.presentation.qr.helper.toPurchaseRequest
import com.evvotec.util.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PayQRViewModel(
  private val sessionManager: SessionManager,
  private val repository: PaymentRepository
) : ViewModel() {

  /** [LiveData][LiveData] for operations. */
  private val _uiMutable: MutableLiveData<PayQRResult> = MutableLiveData()
  /**
   * A read-only view of _uiMutable, so only this class can post states.
   */
  val uiMutable: LiveData<PayQRResult> = _uiMutable

  /**
   * Returns whether the app requires a PIN.
   * @return **true** if the app requires a PIN, **false** if not
   * or if no app is stored in the session.
   */
  fun appHasPinSecurity(): Boolean =
    sessionManager.getApp()?.require_pin ?: false


  /**
   * Register Pay QR.
   */
  fun registerPurchase(card: Card, contentQr: QRModel) {
    // The coroutine is cancelled when the view model is cleared. States use postValue, so they can
    // be delivered from any thread.
    viewModelScope.launch {
      _uiMutable.postValue(PayQRResult.Loading)
      // The card's map is built with the QR amount, and then the QR model's map is merged in. When
      // a key appears in both, putAll makes the QR value win.
      var body = card.toPurchaseRequest(contentQr._amount).toMutableMap()
      body.putAll(contentQr.toPurchaseRequest())
      // The request runs on Dispatchers.IO, and a missing user token is sent as an empty string.
      when (val result = withContext(Dispatchers.IO) {
        repository.rxRegisterPurchaseQr(
          token = sessionManager.getUserToken() ?: "",
          request = body
        )
      }) {
        is OperationResult.Success -> {
          val data = result.data
          if (data != null) {
            // A null auth_url is reported as an empty url.
            _uiMutable.postValue(
              PayQRResult.SuccesPurchase(
                created_at = data.created_at,
                transaction_code = data.transaction_code,
                url = data.auth_url ?: ""
              )
            )
          } else {
            // No response data, post an error.
            _uiMutable.postValue(
              PayQRResult.Error("¡Algo salió mal con tu pago! No hemos podido procesar tu operación :(")
            )
          }
        }
        is OperationResult.Error -> {
          // The repository's error message is passed on to observers unchanged.
          _uiMutable.postValue(PayQRResult.Error(result.message))
        }
      }
    }
  }

}
