/*
 * Shared promotion type values; ProgramPromotionList compares its type against GIFTCARD to skip
 * the usage and limit prompts.
 */
package com.evvotec.models

object PromotionConstants {
  val GIFTCARD: String = "GIFT_CARD"
}
