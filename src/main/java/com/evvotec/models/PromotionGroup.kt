/*
 * Promotion record; text defaults to empty, while pin and retail company default to null.
 */
package com.evvotec.models

data class PromotionGroup (
    val uid: String = "",
    val title: String = "",
    val image: String? = "",
    val featured: Boolean = false,
    val is_used: Boolean = false,
    val pin: Pin? = null,
    val company_retail: CompanyRetail? = null
)
