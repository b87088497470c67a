/*
 * Fetches the promotions related to one promotion within a program. The repository receives the
 * token, then the program id, then the promotion id. A null promotion id and a missing token are
 * sent as empty strings.
 */
package com.evvotec.presentation.program_promotions.detail

import com.evvotec.data.handlers.ListResponseProgramPromotions
import com.evvotec.data.handlers.OperationResult
import kotlinx.coroutines.CoroutineScope

internal class DetailProgramPromotionsViewModelRetrieveLastedPromotionsRequest(
    private val viewModel: DetailProgramPromotionsViewModel,
    private val programId: String,
    private val promotionId: String?
) : suspend (CoroutineScope) -> OperationResult<ListResponseProgramPromotions> {
    override suspend fun invoke(scope: CoroutineScope): OperationResult<ListResponseProgramPromotions> {
        val token = viewModel.sessionManager.userToken ?: ""
        return viewModel.repository.getRelatedProgramPromotion(token, programId, promotionId.orEmpty())
    }
}
