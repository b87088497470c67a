/*
 * Holds one article line, keyed by sku; every other field is nullable.
 */
package com.evvotec.models

data class Article (
    val sku: String,
    val name: String?,
    val value: String?,
    val value_type: String?,
    val quantity: String?
)
