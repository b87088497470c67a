/*
 * Fetches the list of external codes for one promotion through the view model's repository, run as
 * a suspend function of a coroutine scope. A missing session token is sent as an empty string.
 */
package com.evvotec.presentation.program_promotions.detail

import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.OperationResult
import com.evvotec.models.ExternalCode
import kotlinx.coroutines.CoroutineScope

internal class DetailProgramPromotionsViewModelGetExternalCodesPromotionRequest(
    private val viewModel: DetailProgramPromotionsViewModel,
    private val promotionId: String
) : suspend (CoroutineScope) -> OperationResult<ListResponse<ExternalCode>> {
    override suspend fun invoke(scope: CoroutineScope): OperationResult<ListResponse<ExternalCode>> {
        val token = viewModel.sessionManager.userToken ?: ""
        return viewModel.repository.getExternalCodesPromotion(token, promotionId)
    }
}
