/*
 * Registers a purchase by converting the payment data into a repository request and sending it
 * with the session token, or an empty string if there is none.
 */
package com.evvotec.presentation.autoservice

import com.evvotec.data.handlers.OperationResult
import com.evvotec.models.AutoservicePurchase
import com.evvotec.models.PaymentData
import com.evvotec.presentation.autoservice.helper.toRepsolRequest

suspend fun AutoserviceViewModel.submitPurchase(paymentData: PaymentData): OperationResult<AutoservicePurchase> {
    // The request is built through the toRepsolRequest helper, so its field mapping is set there.
    return repository.registerPurchase(
        sessionManager.getUserToken() ?: "",
        paymentData.toRepsolRequest()
    )
}
