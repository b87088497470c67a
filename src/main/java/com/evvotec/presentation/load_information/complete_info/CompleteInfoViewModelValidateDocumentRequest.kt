/*
 * Coroutine body that asks the user repository, through the complete-info view model, to validate
 * a document with its date, and returns a result typed as an Equifax record.
 */
package com.evvotec.presentation.load_information.complete_info

import com.evvotec.data.handlers.OperationResult
import com.evvotec.models.Equifax
import kotlinx.coroutines.CoroutineScope

/** Valida un documento */
internal class CompleteInfoViewModelValidateDocumentRequest(
    private val viewModel: CompleteInfoViewModel,
    private val documentDate: String,
    private val document: String
) : suspend (CoroutineScope) -> OperationResult<Equifax> {
    override suspend fun invoke(scope: CoroutineScope): OperationResult<Equifax> {
        return viewModel.userRepository.validateDocument(documentDate, document)
    }
}
