/*
 * Wraps the backend's autoservice endpoints as suspend functions that return an OperationResult
 * instead of throwing. These endpoints cover cards, discounts, supply availability, purchase
 * history, purchase registration and payment verification. Every method builds a service from
 * ApiController, prefixes the session token with "Token " and calls one endpoint. A successful
 * response with a non-null body becomes Success, any other response becomes an Error built by
 * customErrorUser (registerPurchase and verifyPurchase handle errors their own way), and any
 * thrown exception becomes an Error with a fixed Spanish message. The only shared state is the
 * attempt counter of verifyPurchase, which polls with the transaction code that registerPurchase
 * requires in its response.
 */
package com.evvotec.data.repositories

import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.DiscountRepsolRequest
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.PaymentDeepLinkRequest
import com.evvotec.data.handlers.PaymentRepsolRequest
import com.evvotec.data.handlers.SupplyAvailabilityRequest
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.mappers.toDomain
import com.evvotec.models.AutoservicePurchase
import com.evvotec.models.Card
import com.evvotec.models.Price_DTO
import com.evvotec.models.Transaction
import kotlinx.coroutines.delay
import org.json.JSONObject

/**
 * Keeps nothing between requests except the verifyPurchase counter, since each method creates its
 * own service instance.
 */
class AutoserviceRepository{

    /**
     * Counts the verifyPurchase calls in the current polling chain; as an instance field it is
     * read and reset by every verifyPurchase call made on the same object.
     */
    var contAttempts: Int = 0
    /**
     * Caps one verifyPurchase chain at 20 requests; with the 10-second wait between polls, a
     * payment that stays pending ends in an Error after about 200 seconds.
     */
    val ATTEMPTS_VERIFY = 20

    /**
     * Asks for a URL where a card can be added, sending the deep link to return to; Success
     * carries only the url field of the body.
     */
    suspend fun getUrlToAddCard(token: String): OperationResult<String> {
        try {
            val api = ApiController.createService(ApiService::class.java)
            // The backend expects the header value as "Token " followed by the raw token, and
            // every method here builds it the same way.
            val authToken = "Token $token"
            val deepLinkRequest = PaymentDeepLinkRequest(
                mobile_deep_link = "com.evvotec.presentation.autoservice.card"
            )

            val response = api.rxGetUrlAddRepsolCard(
                apiKey = "YOUR_API_KEY",
                token = authToken,
                body = deepLinkRequest
            )

            // A 2xx status with a null body still counts as failure and falls through to the error
            // branch.
            if (response.isSuccessful && response.body() != null) {
                return OperationResult.Success(response.body()!!.url)
            }
            // customErrorUser receives the status code and the raw error body bytes, which are
            // null when the response carries no error body.
            return OperationResult.Error(
                message = customErrorUser(
                    null,
                    response.code(),
                    response.errorBody()?.bytes()
                )
            )
        } catch (exception: Exception) {
            return OperationResult.Error(
                message = "Sucedió un error inesperado al generar la url."
            )
        }
    }

    /**
     * Sends card_id to the favourite endpoint and returns the card list from the response body.
     */
    suspend fun cardFavorite(card_id: String, token: String): OperationResult<List<Card>> {
        try {
            val api = ApiController.createService(ApiService::class.java)
            val authToken = "Token $token"

            val response = api.rxCardFavorite(
                apiKey = "YOUR_API_KEY",
                token = authToken,
                card_id = card_id
            )

            if (response.isSuccessful && response.body() != null) {
                return OperationResult.Success(
                    data = response.body()
                )
            }
            return OperationResult.Error(
                message = customErrorUser(
                    null,
                    response.code(),
                    response.errorBody()?.bytes()
                )
            )
        } catch (exception: Exception) {
            return OperationResult.Error(
                message = "Sucedió un error inesperado al actualizar la tarjeta como prederterminado."
            )
        }
    }

    /**
     * The body content is ignored and Success is always true, but a null body still makes the
     * result an Error.
     */
    suspend fun deleteCard(token: String, card_id: String): OperationResult<Boolean> {
        try {
            val api = ApiController.createService(ApiService::class.java)
            val authToken = "Token $token"

            val response = api.rxDeleteCard(
                apiKey = "YOUR_API_KEY",
                token = authToken,
                card_id = card_id
            )

            if (response.isSuccessful && response.body() != null) {
                return OperationResult.Success(
                    data = true
                )
            }
            return OperationResult.Error(
                message = customErrorUser(
                    null,
                    response.code(),
                    response.errorBody()?.bytes()
                )
            )
        } catch (exception: Exception) {
            return OperationResult.Error(
                message = "Sucedió un error inesperado al eliminar las tarjetas."
            )
        }
    }

    /**
     * An empty card list from the server is a Success, not an Error.
     */
    suspend fun getCards(token: String): OperationResult<List<Card>> {
        try {
            val api = ApiController.createService(ApiService::class.java)
            val authToken = "Token $token"

            val response = api.rxGetRepsolCards(
                apiKey = "YOUR_API_KEY",
                token = authToken,
            )

            if (response.isSuccessful && response.body() != null) {
                return OperationResult.Success(
                    data = response.body()
                )
            }
            return OperationResult.Error(
                message = customErrorUser(
                    null,
                    response.code(),
                    response.errorBody()?.bytes()
                )
            )
        } catch (exception: Exception) {
            return OperationResult.Error(
                message = "Sucedió un error inesperado al traer las tarjetas"
            )
        }
    }

    /**
     * Posts discountRepsolRequest, passed positionally as the third argument, and returns the body
     * as Price_DTO.
     */
    suspend fun getDiscount(token: String, discountRepsolRequest: DiscountRepsolRequest):
            OperationResult<Price_DTO> {
        try{
            val api = ApiController.createService(ApiService::class.java)
            val authToken = "Token $token"

            val response = api.rxGetDiscountRepsol(
                apiKey = "YOUR_API_KEY",
                token = authToken,
                discountRepsolRequest
            )

            if(response.isSuccessful && response.body() != null){
                // This inner try only wraps building the Success value and reports the same
                // message as the outer catch.
                return try {
                    OperationResult.Success(
                        data = response.body()
                    )
                } catch (exception: Exception) {
                    OperationResult.Error(
                        message = "Sucedió un error inesperado al obtener el descuento."
                    )
                }
            }
            return OperationResult.Error(
                message = customErrorUser(
                    null,
                    response.code(),
                    response.errorBody()?.bytes()
                )
            )

        } catch (exception: Exception){
            return OperationResult.Error(
                message = "Sucedió un error inesperado al obtener el descuento."
            )
        }
    }

    /**
     * Keeps only the supply numbers of entries marked available. For example, entries (1, true),
     * (2, false) and (3, true) give [1, 3], and no available entry gives an empty Success list.
     */
    suspend fun getSupplierAvailability(request: SupplyAvailabilityRequest, token: String):
            OperationResult<List<Int>> {
          try {
              val api = ApiController.createService(ApiService::class.java)
              val authToken = "Token $token"

              val response = api.getSupplierAvailability(
                  apiKey = "YOUR_API_KEY",
                  token = authToken,
                  data = request
              )

              if (response.isSuccessful && response.body() != null) {
                  val availableSupplies = response.body()!!
                      .filter { it.is_available }
                      .map { it.supply }
                  return OperationResult.Success(availableSupplies)
              }

              return OperationResult.Error(
                  message = customErrorUser(
                      null,
                      response.code(),
                      response.errorBody()?.bytes()
                  )
              )
          } catch (exception: Exception) {
              return OperationResult.Error(
                  message = "Sucedió un error inesperado al obtener los supplies"
              )
          }
    }

    /**
     * Fetches one page of purchase history; page is passed through unchanged and the paged
     * ListResponse is returned as is.
     */
    suspend fun getTransactions(token: String, page: Int): OperationResult<ListResponse<Transaction>> {
        try {
            val api = ApiController.createService(ApiService::class.java)
            val authToken = "Token $token"

            val response = api.rxGetPurchasesRepsol(
                apiKey = "YOUR_API_KEY",
                token = authToken,
                page = page
            )

            if (response.isSuccessful && response.body() != null){
                return OperationResult.Success(data = response.body())
            }
            return OperationResult.Error(
                message = customErrorUser(
                    null,
                    response.code(),
                    response.errorBody()?.bytes()
                )
            )
        } catch (exception: Exception){
            return OperationResult.Error(
                message = "Sucedió un error inesperado al obtener el historial de transacciones."
            )
        }
    }

    /**
     * Registers a purchase and returns it mapped to the domain model; its transaction_code is what
     * verifyPurchase later polls with.
     */
    suspend fun registerPurchase(token: String, request: PaymentRepsolRequest):
            OperationResult<AutoservicePurchase> {
        try {
            val api = ApiController.createService(ApiService::class.java)
            val authToken = "Token $token"

            val response = api.rxRegisterAutoservicePurchaseRepsol(
                apiKey = "YOUR_API_KEY",
                token = authToken,
                body = request
            )

            if (response.isSuccessful && response.body() != null){
                val transactionCode = response.body()!!.transaction_code
                if (transactionCode.isNullOrEmpty()) {
                    return OperationResult.Error(
                        message = "¡Algo salió mal con tu pago! No hemos podido procesar tu " +
                                "operación :("
                    )
                }
                return OperationResult.Success(data = response.body()!!.toDomain())
            }
            // The error body is read once into errorBytes because a response body can be consumed
            // only once, and both the JSON attempt and the fallback need it.
            val errorBytes = response.errorBody()?.bytes()
            try {
                // With no error body the !! throws, and a body that is not JSON or lacks a
                // "detail" string also throws; all three go to the customErrorUser fallback, while
                // {"detail":"X"} yields exactly X.
                val error = String(errorBytes!!)
                return OperationResult.Error(
                    message = JSONObject(error).getString("detail")
                )
            } catch (exception: Exception){
                return OperationResult.Error(
                    message = customErrorUser(
                        null,
                        response.code(),
                        errorBytes
                    )
                )
            }
        } catch (exception: Exception){
            return OperationResult.Error(
                message = "¡Algo salió mal con tu pago! No hemos podido procesar tu operación :("
            )
        }
    }

    /**
     * Polls the payment status of transactionCode until it settles. APPROVED gives Success(true),
     * REJECTED or CANCELED give Success(false), and PUMP_NOT_AVAILABLE or any unknown status give
     * an Error. PENDING or IN_PROGRESS wait 10 seconds and call this method again.
     */
    suspend fun verifyPurchase(token: String, transactionCode: String):
            OperationResult<Boolean> {
        // The guard sits outside the try, so the call that hits the limit skips the finally. Calls
        // 1 to 20 each increment before their request, and call 21 finds 20 and stops.
        if (contAttempts >= ATTEMPTS_VERIFY){
            return OperationResult.Error(
                message = "Sucedió un error inesperado al registrar el pago."
            )
        }
        contAttempts++
        try {
            val api = ApiController.createService(ApiService::class.java)
            val authToken = "Token $token"
            // state stays false unless the status is APPROVED, so REJECTED and CANCELED reach
            // Success(false).
            var state = false
            val error = "¡Oops! No hemos podido procesar la transacción. Intentalo nuevamente por favor."

            val response = api.rxVerifyPurchaseRepsol(
                apiKey = "YOUR_API_KEY",
                token = authToken,
                transactionCode = transactionCode
            )

            if (response.isSuccessful && response.body() != null) {
                when (response.body()!!.payment_authorization_status){
                    "PUMP_NOT_AVAILABLE" -> return OperationResult.Error(message = "Surtidor no disponible")
                    "REJECTED", "CANCELED" -> state = false
                    "APPROVED" -> state = true
                    "PENDING", "IN_PROGRESS" -> {
                        // Poll again after a short wait while the payment is still being processed
                        delay(10 * 1000L)
                        // Each recursive call adds a stack frame and a counter step, and the
                        // deepest call's result is returned unchanged through every caller.
                        return verifyPurchase(token, transactionCode)
                    }
                    else -> return OperationResult.Error(error)
                }
                return OperationResult.Success(state)
            }
            // A non-2xx status or null body does not go through customErrorUser here; it returns
            // the generic retry message.
            return OperationResult.Error(error)

        } catch (exception: Exception){
            return OperationResult.Error(
                message = "Sucedió un error inesperado al registrar el pago."
            )
        } finally {
            // Runs on every exit from the try, including after a recursive call returns, so each
            // frame resets the counter as the chain unwinds and the next chain on this instance
            // starts from zero.
            contAttempts = 0
        }
    }
}
