/*
 * Adds a suspend extension on LatamViewModel that passes the token, model and postback to the
 * repository and returns its OperationResult.
 */
package com.evvotec.presentation.client_benefits.latam

import com.evvotec.data.handlers.OperationResult
import com.evvotec.models.LatamRepsolSubscribe

suspend fun LatamViewModel.subscribeRepsolResult(
    authToken: String,
    model: LatamRepsolSubscribe,
    postback: String
): OperationResult<String> {
    return repository.subscribeLatamRepsol(
        authToken,
        model,
        postback
    )
}
