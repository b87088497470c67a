/*
 * Date helpers: whole-year differences between two dates using Calendar fields, and Spanish
 * relative-time labels for a timestamp. getDiffYears relies on getCalendar, which uses the US
 * locale and the default time zone.
 */
package com.evvotec.util

import android.annotation.SuppressLint

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object Util_Time {

    private const val SECOND_MILLIS = 1000
    private const val MINUTE_MILLIS = 60 * SECOND_MILLIS
    private const val HOUR_MILLIS = 60 * MINUTE_MILLIS

    fun getCalendar(date: Date): Calendar {
        val cal = Calendar.getInstance(Locale.US)
        cal.time = date
        return cal
    }

    /**
     * Subtracts the calendar years, then takes one off if the last date has not yet reached the
     * first date's month and day. E.g. years 20 apart in the same month, with the first on day 15
     * and the last on day 10, gives 19. A null date on either side gives 0.
     */
    fun getDiffYears(first: Date?, last: Date?): Int {
        if (first != null && last != null) {
            val firstCalendar = getCalendar(first)
            val lastCalendar = getCalendar(last)
            var diff = lastCalendar[Calendar.YEAR] - firstCalendar[Calendar.YEAR]
            if (firstCalendar[Calendar.MONTH] > lastCalendar[Calendar.MONTH] ||
                (firstCalendar[Calendar.MONTH] == lastCalendar[Calendar.MONTH] &&
                    firstCalendar[Calendar.DAY_OF_MONTH] > lastCalendar[Calendar.DAY_OF_MONTH])) {
                diff--
            }
            return diff
        }
        return 0
    }

    @SuppressLint("SimpleDateFormat")
    fun getTimeAgo(timeSendArg: Long): String {

        var timeSend = timeSendArg

        if (timeSend < 1000000000000L) { // if timestamp given in seconds, convert to millis
            timeSend *= 1000
        }

        val now = Date().time

        // Future or non-positive timestamps get the same label as anything under a minute.
        if (timeSend > now || timeSend <= 0) {
            return "hace instantes"
        }

        val diff: Long = now - timeSend

        return when {

            diff < MINUTE_MILLIS -> "hace instantes"

            diff < 2 * MINUTE_MILLIS -> "hace uno minuto"

            // Integer division floors the count, e.g. 125 seconds reads as 2 minutes.
            diff < 50 * MINUTE_MILLIS -> "hace " + diff / MINUTE_MILLIS + " minutos"

            diff < 90 * MINUTE_MILLIS -> "ha 1 hora"

            // From 90 minutes to under 24 hours the hours are floored, e.g. 5.5 hours reads as 5.
            diff < 24 * HOUR_MILLIS -> "hace " + diff / HOUR_MILLIS + " horas"

            else -> SimpleDateFormat("EEEE dd,  MMMM").format(Date(timeSend))
        }
    }

}
