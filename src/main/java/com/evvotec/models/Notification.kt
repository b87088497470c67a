/*
 * Serializable notification model with nullable text fields and an optional ObjectNotification
 * payload. getDateCustom turns the created_at timestamp into relative text through
 * Util_Time.getTimeAgo.
 */
package com.evvotec.models

import com.evvotec.util.Util_Time
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class Notification(
    var uid: String? = null,
    var title: String? = null,
    var message: String? = null,
    var image: String? = null,
    var created_at: String? = null,
    var seen_at: String? = null,
    var `object`: ObjectNotification? = null
): java.io.Serializable {
    companion object {
        /**
         * Notification kind labels, kept as mutable companion properties rather than constants.
         */
        var SIMPLE = "SIMPLE"
        var VIDEO = "VIDEO"
        var PROMOTION = "PROMOTION"
        var POLL = "POLL"
    }

    // Time elapsed since created_at, or an empty string when it is missing or unparsable
    fun getDateCustom(): String {
        val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        // Keeps only the 19 characters that the pattern covers, so a suffix such as ".000Z" is cut
        // off before parsing. The result is read in the device's default time zone.
        val date = created_at?.take(19)
        if (date != null) {
            try {
                val date1: Date? = format.parse(date)
                if (date1 != null) {
                    return Util_Time.getTimeAgo(date1.time)
                }
            } catch (e: ParseException) {
            }
        }

        return ""
    }
}
