/*
 * Sealed results the promotion exchange flow emits: loading, an exchange code string, a list of
 * external codes, an error message, or a promotion QR model.
 */
package com.evvotec.presentation.program_promotions.exchange

import com.evvotec.models.ExternalCode
import com.evvotec.models.PromotionQR

sealed class PromotionExchangeResult {

    object ShowLoading : PromotionExchangeResult()
    data class ShowPromotionExchange(val codeExchange: String) : PromotionExchangeResult()
    data class ShowExternalCodes(val externalCodes: List<ExternalCode>) : PromotionExchangeResult()
    data class ShowError(val error: String) : PromotionExchangeResult()
    data class ShowPromotionQRCode(val promotionQR: PromotionQR) : PromotionExchangeResult()

}
