/*
 * Asks the repository to verify a purchase by id, sending the session token or an empty string.
 */
package com.evvotec.presentation.autoservice

import com.evvotec.data.handlers.OperationResult

suspend fun AutoserviceViewModel.confirmPurchase(purchaseId: String): OperationResult<Boolean> {
    return repository.verifyPurchase(sessionManager.getUserToken() ?: "", purchaseId)
}
