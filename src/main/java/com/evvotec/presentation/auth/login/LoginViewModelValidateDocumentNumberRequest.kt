/*
 * Coroutine body that asks the login view model's user repository to validate a document number
 * against the fixed source "RENIEC". The date is sent with its slash-separated parts in reverse
 * order and joined by dashes.
 */
package com.evvotec.presentation.auth.login

import com.evvotec.data.handlers.OperationResult
import kotlinx.coroutines.CoroutineScope
import okhttp3.ResponseBody

internal class LoginViewModelValidateDocumentNumberRequest(
    private val viewModel: LoginViewModel,
    private val documentNumber: String,
    private val date: String
) : suspend (CoroutineScope) -> OperationResult<ResponseBody> {
    override suspend fun invoke(scope: CoroutineScope): OperationResult<ResponseBody> {
        // Turns a "dd/MM/yyyy" date into "yyyy-MM-dd"
        val split = date.split("/").reversed().joinToString("-")

        // A date with no "/" reaches the repository unchanged, because splitting it gives a single
        // piece.
        return viewModel.userRepository.validateDocumentNumber(documentNumber, "RENIEC", split)
    }
}
