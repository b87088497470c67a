/*
 * Day option with a mutable select flag that starts as false.
 */
package com.evvotec.models

data class SelectedDay(val uid: String,
                       val name: String? = "",
                       var select: Boolean = false)
