/*
 * Defines the closed set of states an autoservice screen can receive: payload-free loading
 * objects, plus data classes carrying cards, supply values, a purchase, discount figures or
 * messages. Being sealed, a when over these states can be exhaustive.
 */
package com.evvotec.presentation.autoservice.helper

import com.evvotec.models.AutoservicePurchase
import com.evvotec.models.Card

sealed class AutoserviceResult {
    /**
     * Each loading object is a singleton with no data, so it is matched by identity.
     */
    object Loading : AutoserviceResult()
    object LoadingVerifyPurchase : AutoserviceResult()
    object LoadingDiscount : AutoserviceResult()
    object LoadingPreData : AutoserviceResult()
    data class Cards(var cards: List<Card>): AutoserviceResult()
    data class SuppliesAvailable(var supplies: List<Int>): AutoserviceResult()
    data class SuccessPurchase(var purchase: AutoservicePurchase): AutoserviceResult()
    data class ErrorPurchase(var message: String): AutoserviceResult()
    data class Discount(var amount: Double, var discount: Double, var quantity: Double): AutoserviceResult()
    data class DiscountMessage(var message: String): AutoserviceResult()
    data class ErrorLoading(var message: String): AutoserviceResult()
    data class SuccessVerifyPurchase(val message: String): AutoserviceResult()
}
