/*
 * Requests the discounted price for a payment by converting the payment data into a discount
 * request and sending it with the session token.
 */
package com.evvotec.presentation.autoservice

import com.evvotec.data.handlers.OperationResult
import com.evvotec.models.PaymentData
import com.evvotec.models.Price_DTO
import com.evvotec.presentation.autoservice.helper.toDiscountRepsolRequest

suspend fun AutoserviceViewModel.loadDiscount(paymentData: PaymentData): OperationResult<Price_DTO> {
    // If there is no token, an empty string is sent rather than the call being skipped.
    return repository.getDiscount(
        sessionManager.getUserToken() ?: "",
        paymentData.toDiscountRepsolRequest()
    )
}
