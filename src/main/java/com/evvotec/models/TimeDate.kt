/*
 * A mutable date string paired with its Interval list, both empty by default.
 */
package com.evvotec.models

data class TimeDate(
    var date: String = "",
    var intervals : List<Interval> = listOf()
)
