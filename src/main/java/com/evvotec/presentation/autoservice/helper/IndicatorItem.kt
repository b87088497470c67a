/*
 * Data holder pairing an integer image value with a description; both properties are var, so they
 * can be reassigned after construction.
 */
package com.evvotec.presentation.autoservice.helper

data class IndicatorItem(var image: Int, var description: String)
