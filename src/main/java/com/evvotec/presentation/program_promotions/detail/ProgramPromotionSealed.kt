/*
 * Sealed states for loading one program promotion: loading, success with a possibly null
 * promotion, or an error message.
 */
package com.evvotec.presentation.program_promotions.detail

import com.evvotec.models.ProgramPromotion

sealed class ProgramPromotionSealed {
    data class Success(var programPromotion: ProgramPromotion?) : ProgramPromotionSealed()
    data class Error(val error: String) : ProgramPromotionSealed()
    object Loading : ProgramPromotionSealed()
}
