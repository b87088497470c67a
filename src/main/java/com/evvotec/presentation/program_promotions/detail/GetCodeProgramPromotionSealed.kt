/*
 * Represents the loading, success and error states of fetching a promotion program code.
 */
package com.evvotec.presentation.program_promotions.detail

sealed class GetCodeProgramPromotionSealed {
    data class Success(var activateCode: Boolean) : GetCodeProgramPromotionSealed()
    data class Error(val error: String) : GetCodeProgramPromotionSealed()
    /**
     * A singleton, since the loading state carries no data.
     */
    object Loading : GetCodeProgramPromotionSealed()

}
