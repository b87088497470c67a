/*
 * Holds a total and a discount type, both nullable strings.
 */
package com.evvotec.models

data class Discount(
    val total: String?,
    val discount_type: String?
)
