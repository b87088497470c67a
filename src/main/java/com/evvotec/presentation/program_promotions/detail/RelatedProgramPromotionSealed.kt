/*
 * Sealed states for loading the related promotions list: loading, success carrying the list, or an
 * error message string.
 */
package com.evvotec.presentation.program_promotions.detail

import com.evvotec.models.ProgramPromotionList

sealed class RelatedProgramPromotionSealed {
    data class Success(var relatedProgramPromotions: List<ProgramPromotionList>) :
        RelatedProgramPromotionSealed()

    data class Error(val error: String) : RelatedProgramPromotionSealed()
    object Loading : RelatedProgramPromotionSealed()
}
