/*
 * Holds a group and its promotions, and picks the one to show through mainPromotion.
 */
package com.evvotec.models

data class Group(
    val uid: String = "",
    val name: String = "",
    val image: String? = "",
    val promotions: List<PromotionGroup> = emptyList()) {

    /**
     * Returns the first featured promotion, or else the first promotion; it is null only when the
     * list is empty.
     */
    val mainPromotion: PromotionGroup? get() {
        return promotions.firstOrNull { it.featured } ?: promotions.firstOrNull()
    }

}
