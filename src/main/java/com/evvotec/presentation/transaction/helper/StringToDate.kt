package com.evvotec.presentation.transaction.helper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The date of a "yyyy-MM-dd…" text (a time after the day is ignored), or null when it is not one. */
fun StringToDate(value: String): Date? {
    return try {
        SimpleDateFormat("yyyy-MM-dd", Locale("es", "ES")).parse(value)
    } catch (e: Exception) {
        null
    }
}
