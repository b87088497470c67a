/*
 * Holds a weekly schedule as one nullable from/to string pair per weekday, plus an extra string;
 * it has no logic of its own.
 */
package com.evvotec.models

/**
 * Every field may be null and nothing checks that a from value comes before its to value.
 */
data class Timetable (
    val monday_hours_from:String?,
    val monday_hours_to:String?,
    val tuesday_hours_from:String?,
    val tuesday_hours_to:String?,
    val wednesday_hours_from:String?,
    val wednesday_hours_to:String?,
    val thursday_hours_from:String?,
    val thursday_hours_to:String?,
    val friday_hours_from:String?,
    val friday_hours_to:String?,
    val saturday_hours_from:String?,
    val saturday_hours_to:String?,
    val sunday_hours_from:String?,
    val sunday_hours_to:String?,
    val extra:String?
)
