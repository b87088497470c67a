/*
 * Holds a box's full detail, including usage_limit, used_promotions and its promotions list;
 * is_locked defaults to true.
 */
package com.evvotec.models

data class BoxDetail(
    val uid: String = "",
    val title: String = "",
    val description: String = "",
    val usage_limit: Int = 0,
    val is_locked: Boolean = true,
    val used_promotions: Int = 0,
    val image: String? = null,
    val promotions: List<ProgramPromotionList> = emptyList()
)
