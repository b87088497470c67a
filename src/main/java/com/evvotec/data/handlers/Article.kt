/*
 * Pairs an sku with a nullable value and its value_type.
 */
package com.evvotec.data.handlers

data class Article(
    val sku: String = "",
    val value: String? = null,
    val value_type: String = ""
)
