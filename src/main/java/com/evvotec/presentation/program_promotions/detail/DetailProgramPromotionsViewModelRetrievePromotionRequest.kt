/*
 * Fetches a single program promotion, whose result may hold null. Unlike the related-promotions
 * request, the promotion id comes before the program id here. A null promotion id and a missing
 * token become empty strings.
 */
package com.evvotec.presentation.program_promotions.detail

import com.evvotec.data.handlers.OperationResult
import com.evvotec.models.ProgramPromotion
import kotlinx.coroutines.CoroutineScope

internal class DetailProgramPromotionsViewModelRetrievePromotionRequest(
    private val viewModel: DetailProgramPromotionsViewModel,
    private val programId: String,
    private val promotionId: String?
) : suspend (CoroutineScope) -> OperationResult<ProgramPromotion?> {
    override suspend fun invoke(scope: CoroutineScope): OperationResult<ProgramPromotion?> {
        val token = viewModel.sessionManager.userToken ?: ""
        return viewModel.repository.getProgramPromotion(token, promotionId.orEmpty(), programId)
    }
}
