/*
 * Retail company record in which every field has a default; uid and name default to empty strings.
 */
package com.evvotec.models

data class CompanyRetail(
    val uid: String = "",
    val name: String = "",
    val logo: String? = "",
    val cover: String? = "",
)
