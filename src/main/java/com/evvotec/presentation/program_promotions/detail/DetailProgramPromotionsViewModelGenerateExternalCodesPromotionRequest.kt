/*
 * Asks the view model's repository to generate a code for one promotion, run as a suspend function
 * of a coroutine scope. A missing session token is sent as an empty string.
 */
package com.evvotec.presentation.program_promotions.detail

import com.evvotec.data.handlers.OperationResult
import kotlinx.coroutines.CoroutineScope

internal class DetailProgramPromotionsViewModelGenerateExternalCodesPromotionRequest(
    private val viewModel: DetailProgramPromotionsViewModel,
    private val promotionId: String
) : suspend (CoroutineScope) -> OperationResult<String> {
    override suspend fun invoke(scope: CoroutineScope): OperationResult<String> {
        val token = viewModel.sessionManager.userToken ?: ""
        return viewModel.repository.generateCodePromotion(token, promotionId)
    }
}
