/*
 * Asks the repository for a promotion QR. It passes the session token and the main benefit
 * program's uid, both read at call time and replaced by empty strings when absent, together with
 * the promotion id fixed at construction.
 */
package com.evvotec.presentation.program_promotions.detail

import com.evvotec.data.handlers.OperationResult
import com.evvotec.models.PromotionQR
import kotlinx.coroutines.CoroutineScope

internal class DetailProgramPromotionsViewModelGeneratePromotionQRRequest(
    private val viewModel: DetailProgramPromotionsViewModel,
    private val promotionId: String
) : suspend (CoroutineScope) -> OperationResult<PromotionQR> {
    override suspend fun invoke(scope: CoroutineScope): OperationResult<PromotionQR> {
        val token = viewModel.sessionManager.userToken ?: ""
        val programId = viewModel.sessionManager.getMainBenefitProgram()?.uid ?: ""
        return viewModel.repository.generatePromotionQR(token, promotionId, programId)
    }
}
