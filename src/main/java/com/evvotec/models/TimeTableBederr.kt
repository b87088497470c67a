/*
 * Every field has a default, so a bare constructor call gives pickup_schedule_set true, both
 * counts zero and no dates.
 */
package com.evvotec.models

data class TimeTableBederr(
    val pickup_schedule_set : Boolean = true,
    val max_per_interval : Int = 0,
    val interval_minutes : Int = 0,
    val dates : List<TimeDate> = listOf(),
)
