/*
 * One home menu entry; state is mutable and defaults to enabled.
 */
package com.evvotec.presentation.home.helper

data class ItemMenu (
    val type: ItemType,
    val name: String,
    val resource : Int,
    var state : Boolean = true
)
