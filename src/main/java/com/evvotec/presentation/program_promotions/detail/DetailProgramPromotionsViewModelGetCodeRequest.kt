/*
 * Requests a code for a promotion within a program and returns an OperationResult of Void. A null
 * program id and a missing session token both reach the repository as empty strings, and the
 * promotion id is passed last.
 */
package com.evvotec.presentation.program_promotions.detail

import com.evvotec.data.handlers.OperationResult
import kotlinx.coroutines.CoroutineScope

internal class DetailProgramPromotionsViewModelGetCodeRequest(
    private val viewModel: DetailProgramPromotionsViewModel,
    private val programId: String?,
    private val promotionId: String
) : suspend (CoroutineScope) -> OperationResult<Void> {
    override suspend fun invoke(scope: CoroutineScope): OperationResult<Void> {
        val token = viewModel.sessionManager.userToken ?: ""
        return viewModel.repository.getCode(token, programId.orEmpty(), promotionId)
    }
}
