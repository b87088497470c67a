/*
 * Pairs a pump number, kept as a string, with its list of Product values.
 */
package com.evvotec.data.handlers

data class Pump(
    val number: String,
    val products: List<Product>,
)
