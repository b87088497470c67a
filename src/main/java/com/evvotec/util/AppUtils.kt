/*
 * Stateless top-level helpers used by screens: payment-form checks (number prefix label, Luhn
 * checksum, month and two-digit year), Spanish-locale date parsing and formatting, density
 * conversion, a color darkness test, and builders of spannable text. Each date helper creates its
 * own SimpleDateFormat per call, and most of them turn null or unparsable input into "" or "--"
 * instead of throwing. textStyle is the most involved: it strips paired * and _ markers, maps
 * their positions onto the cleaned text, and returns spans, using CustomTypefaceSpan for bold when
 * a font is passed.
 */
package com.evvotec.util

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.RawRes

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale

/**
 * Tests the first two digits against ranges, then single two-digit codes, then three-digit codes.
 * The first match sets the label text, shows kind_card and returns 3. Otherwise the label is
 * cleared and hidden, and 0 is returned. Example: "45..." falls in 40..49. Input shorter than two
 * characters skips every check. A non-numeric prefix makes toInt throw out to the caller.
 */
fun PaymentBin(bin: String, kind_card: TextView): Int {
    when {
        bin.length > 1 -> when {
            bin.substring(0, 2).toInt() in 40..49 -> {
                kind_card.text = "VISA"
                kind_card.visibility = View.VISIBLE
                return 3
            }
            bin.substring(0, 2).toInt() in 51..55 -> {
                kind_card.text = "MasterCard"
                kind_card.visibility = View.VISIBLE
                return 3
            }
            else -> {}
        }
    }
    when {
        bin.length > 1 -> when {
            bin.substring(0, 2).toInt() == 36 -> {
                kind_card.text = "Diners Club"
                kind_card.visibility = View.VISIBLE
                return 3
            }
            bin.substring(0, 2).toInt() == 38 -> {
                kind_card.text = "Diners Club"
                kind_card.visibility = View.VISIBLE
                return 3
            }
            bin.substring(0, 2).toInt() == 37 -> {
                kind_card.text = "AMEX"
                kind_card.visibility = View.VISIBLE
                return 3
            }
            else -> {}
        }
    }
    when {
        bin.length > 2 -> when {
            bin.substring(0, 3).toInt() == 300 -> {
                kind_card.text = "Diners Club"
                kind_card.visibility = View.VISIBLE
                return 3
            }
            bin.substring(0, 3).toInt() == 305 -> {
                kind_card.text = "Diners Club"
                kind_card.visibility = View.VISIBLE
                return 3
            }
            else -> {}
        }
    }
    kind_card.text = ""
    kind_card.visibility = View.GONE
    return 0
}

fun PaymentLuhn(number: String): Boolean  {
    // return true if this card
    // number is luhn valid
    val numberband: String = number.replace(" ", "")
    // Reversing puts the check digit at index 0, so even indices are added as they are and odd
    // indices are doubled.
    val reverse = StringBuffer(numberband).reverse().toString()

    var sumOdd = 0
    var sumEven = 0
    for (i in 0 until reverse.length) {
        val digit = Character.digit(reverse[i], 10)
        if (i % 2 == 0) {
            sumOdd += digit
        } else {
            sumEven += digit * 2
            // Subtracting 9 when digit >= 5 equals summing the two digits of the doubled value: 7
            // doubles to 14, and 14 - 9 = 5 = 1 + 4.
            if (digit >= 5)
                sumEven -= 9
        }
    }
    // Example "18": reversed "81" gives 8 + 1*2 = 10, so it is valid. An empty or all-space string
    // sums to 0 and returns true.
    return (sumOdd + sumEven) % 10 == 0 }

fun PaymentMonth(month: String):Boolean {
    // valid date?
    if (month == "")
        return false
    // Non-numeric text reaches toInt and throws NumberFormatException to the caller; "0" and "13"
    // return false.
    if (("" + month).toInt() in 1..12)
        return true

    return false
}

fun PaymentYear(year: String): Boolean {
    // valid date?
    val date = Date()
    val cal: Calendar = Calendar.getInstance()
    cal.time = date

    if (year == "")
        return false
    // Prefixing "20" turns a two-digit yy into 20yy. Only the calendar year is compared, so any
    // month of the current year passes. Non-numeric input throws.
    if ("20$year".toInt() >= cal.get(Calendar.YEAR))
        return true

    return false
}

private fun getAge(dateOfBirth: Date): String {
    val today: Calendar = Calendar.getInstance()
    val dob: Calendar = Calendar.getInstance()

    dob.time = dateOfBirth

    // Starts from the difference in years and subtracts one if this year's birthday has not come
    // yet. Example: same month, today's day 10 and birth day 15 gives one year less.
    var age: Int = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)

    if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) ||
        (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) &&
            today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)))
        age--

    return age.toString()
}

fun getAgeFromDate(date: String?): String {
    try {
        if(date == null)
            return ""
        if (date.isEmpty())
            return ""
        //Transformando String a Date
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale("es", "ES"))
        // Expects yyyy-MM-dd. A parse failure lands in the catch and yields "", the same as null
        // or empty input.
        val dob: Date? = simpleDateFormat.parse(date)

        if(dob != null) {
            return getAge(dob)
        } else {
            return ""
        }
    } catch (e: Exception) {
        return ""
    }
}

fun getDateFormat(date: Date?): String {
    try {
        // Spanish long form with weekday and month names plus the literal words de and del.
        val format = SimpleDateFormat("EEEE, dd 'de' MMMM 'del' yyyy", Locale("es", "ES"))
        if (date != null)
            return format.format(date)
        return "--"
    }catch (e: Exception) {
        return "--"
    }
}

fun getDateFormatNormal(date: Date?): String {
    try {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale("es", "ES"))
        if (date != null)
            return format.format(date)
        return "--"
    }catch (e: Exception) {
        return "--"
    }
}

fun getDateFormatPoint(date: Date?): String {
    try {
        // A null date makes format throw, and the catch turns that into "--".
        return SimpleDateFormat("EEEE, dd 'de' MMMM", Locale("es", "ES")).format(date)
    } catch (e: Exception) {
        return "--"
    }
}

@SuppressLint("SimpleDateFormat")
fun getDateFormat_DD_MMMM(dateStr: String?): String {
    try {
        if (dateStr == null)
            return ""
        if (dateStr.isEmpty())
            return ""
        // Input must carry the T-separated time, but only the day and month survive in the output.
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale("es", "ES")).parse(dateStr)
        return SimpleDateFormat("'el' dd 'de' MMMM", Locale("es", "ES")).format(date)
    } catch (e: Exception) {
        return ""
    }
}

fun getDateFormat_DD_MM_YYYY(date: String?): String {
    try {
        if(date == null)
            return ""
        if(date.isEmpty())
            return ""

        // Rewrites yyyy-MM-dd as dd/MM/yyyy, or returns "" on failure.
        return date.toDateFromSimpleDate()
    } catch (e: Exception) {
        return ""
    }
}

@SuppressLint("SimpleDateFormat")
fun getDateFromStringDD_MM_YYYY(date: String?): Date {
    try {
        if(date == null)
            return Date()
        if(date.isEmpty())
            return Date()

        // Null, empty and unparsable input all return new Date(), which is the current time.
        return SimpleDateFormat("dd/MM/yyyy").parse(date)
    } catch (e: Exception) {
        return Date()
    }
}

/**
 * dp divides by density and px multiplies, both truncating: at density 2.0, 10.px is 20 and 10.dp
 * is 5. System resources give display metrics without needing a Context.
 */
val Int.dp: Int get() = (this / Resources.getSystem().displayMetrics.density).toInt()

val Int.px: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * The dp getter compiles to a JVM method getDp(int), so this function needs another JVM name. It
 * returns value.px, the value multiplied by density.
 */
@JvmName("getDpOf")
fun getDp(value: Int): Int = value.px

/**
 * Converts 24-hour HH:mm:ss to 12-hour hh:mm with the Spanish AM/PM marker: "14:05:00" gives 02:05
 * followed by the afternoon marker. Empty or unparsable input yields "".
 */
fun String.hourFormat(): String {
    return try {
        if (this == "")
            return ""
        val dateAux = SimpleDateFormat("HH:mm:ss", Locale("es", "ES")).parse(this)
        SimpleDateFormat("hh:mm a", Locale("es", "ES")).format(dateAux)
    } catch (e: Exception) {
        ""
    }
}

/**
 * This function and the extension would both compile to hourFormat(String) on the JVM, so one of
 * them is renamed.
 */
@JvmName("hourFormatOf")
fun hourFormat(hour: String): String = hour.hourFormat()

/**
 * Passing this as parent lets the layout root's params resolve, while false leaves the view
 * unattached for the caller to add.
 */
fun ViewGroup.inflate(layout: Int): View =
    LayoutInflater.from(context).inflate(layout, this, false)

fun isColorDark(colorHex: String): Boolean {
    // colorHex comes without '#'. parseColor throws IllegalArgumentException on malformed text.
    val color = Color.parseColor("#$colorHex")
    // Weighted luminance scaled to 0..1, then inverted: black gives 1, white gives 0, and grey
    // 808080 gives about 0.498, so it counts as light.
    val darkness: Double = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color))/255;
    return darkness >= 0.5
}

// The activities call both forms
@JvmName("isColorDarkExt")
fun String.isColorDark(): Boolean = isColorDark(this)

private inline fun <reified T> readRawJson(@RawRes rawResId: Int, resources: Resources, gson: Gson): T =
    resources.openRawResource(rawResId).bufferedReader().use {
        gson.fromJson(it, object : TypeToken<T>() {}.type)
    }

/**
 * Shuffles a new copy and leaves the receiver unchanged.
 */
fun <T> Iterable<T>.shuffleList(): List<T> = this.toMutableList().apply { Collections.shuffle(this) }

// The views call both forms
@JvmName("textStyleExt")
fun String.textStyle(font: Typeface? = null): SpannableStringBuilder = textStyle(this, font)

/**
 * Each pair of * marks bold and each pair of _ marks italic. The markers are removed, and the
 * cleaned text is returned with spans at the marked ranges.
 */
fun textStyle(text: String, font: Typeface? = null): SpannableStringBuilder {
    //Bold
    val arrayBoldRemove: ArrayList<Int> = ArrayList()
    val arrayItalicRemove: ArrayList<Int> = ArrayList()

    //Remove bold
    var ctr = 0
    var aux_bold = -1
    for (char in text) {
        ctr++
        if (char == '*') {
            if (aux_bold == -1)
                aux_bold = ctr - 1
            else {
                // Subtracting the number of markers already recorded maps positions into the text
                // with paired * removed; the end entry also discounts its own opening marker.
                // Example "a*bc*d": markers at 1 and 4 give 1..3, which is "bc" in "abcd".
                arrayBoldRemove.add(aux_bold - arrayBoldRemove.size)
                arrayBoldRemove.add(ctr - 1 - arrayBoldRemove.size)

                aux_bold = -1
            }
        }
    }
    var textBold = text.replace("*", "")
    // replace drops every *, so an unmatched last * is put back at its stripped position:
    // "a*b*c*d" becomes "abc*d".
    if(aux_bold != -1) {
        val firsPart = textBold.substring(0, aux_bold-arrayBoldRemove.size)
        val lasPart = textBold.substring(aux_bold-arrayBoldRemove.size, textBold.length)

        textBold = "$firsPart*$lasPart"
    }

    //Remove italic
    ctr = 0
    var aux_italic = -1
    for (char in textBold) {
        ctr++
        if (char == '_') {
            if (aux_italic == -1)
                aux_italic = ctr - 1
            else {
                // Same bookkeeping as for bold, run on textBold so that italic positions already
                // exclude the * markers.
                arrayItalicRemove.add(aux_italic - arrayItalicRemove.size)
                arrayItalicRemove.add(ctr - 1 - arrayItalicRemove.size)

                aux_italic = -1
            }
        }
    }
    var textNormal = textBold.replace("_", "")
    if(aux_italic != -1) {
        val firsPart = textNormal.substring(0, aux_italic-arrayItalicRemove.size)
        val lasPart = textNormal.substring(aux_italic-arrayItalicRemove.size, textNormal.length)

        textNormal = "${firsPart}_$lasPart"
    }

    for (i in arrayBoldRemove.indices) {
        val pos = arrayBoldRemove[i]
        // Bold positions were measured before the _ markers were removed. value + index recovers
        // each italic marker's position in textBold, and counting those before pos shifts the span
        // left. Example "_a_*b*": bold 3..4 loses two markers and becomes 1..2, the "b" in "ab".
        arrayBoldRemove[i] = pos - arrayItalicRemove.withIndex().count { it.value + it.index < pos }
    }

    val spannable = SpannableStringBuilder(textNormal)
    // Entries are stored as start,end pairs, so each round reads two entries and removes two.
    while (arrayBoldRemove.size > 0) {
        val boldStart = arrayBoldRemove[0]
        val boldEnd = arrayBoldRemove[1]
        if(font != null){
            // INCLUSIVE_INCLUSIVE makes text inserted at either edge join the span.
            spannable.setSpan(
                CustomTypefaceSpan("", font),
                boldStart,
                boldEnd,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        } else {
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                boldStart,
                boldEnd,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        arrayBoldRemove.removeAt(0)
        arrayBoldRemove.removeAt(0)
    }

    while (arrayItalicRemove.size > 0) {
        spannable.setSpan(
            StyleSpan(Typeface.ITALIC),
            arrayItalicRemove[0],
            arrayItalicRemove[1],
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        arrayItalicRemove.removeAt(0)
        arrayItalicRemove.removeAt(0)
    }

    return spannable
}

/**
 * Colors only the first occurrence of each non-blank substring; substrings that are not found are
 * skipped.
 */
fun textWithSpans(fullText: String, arraySubText: List<String>, color: Int): Spannable {
    val sb: Spannable = SpannableString(fullText)
    for(sub in arraySubText) {
        if(sub.isNotBlank()) {
            // A new span is made for each substring, because setting the same span object again
            // would move it instead of adding a second one.
            val fcs = ForegroundColorSpan(color)

            val indexStart = fullText.indexOf(sub)
            if(indexStart > -1)
                sb.setSpan(fcs, indexStart, indexStart + sub.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }

    return sb
}

@Suppress("UNCHECKED_CAST")
inline fun <reified T> toArray(list: List<*>): Array<T> = (list as List<T>).toTypedArray()

@SuppressLint("SimpleDateFormat")
fun String.toDate(): String {
    return try {
        if (this.isNotEmpty()) {
            // Parses yyyy-MM-dd'T'HH:mm:ss and keeps only the day and the Spanish month name.
            val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale("es", "ES")).parse(this)
            SimpleDateFormat("dd 'de' MMMM", Locale("es", "ES")).format(date)
        } else {
            ""
        }
    } catch (e: Exception) {
        ""
    }
}

@SuppressLint("SimpleDateFormat")
fun String.toDateFromSimpleDate(): String{
    return try {
        if (this.isNotEmpty()) {
            val date = SimpleDateFormat("yyyy-MM-dd", Locale("es", "ES")).parse(this)
            SimpleDateFormat("dd/MM/yyyy", Locale("es", "ES")).format(date)
        } else {
            ""
        }
    } catch (e: Exception) {
        ""
    }
}

@SuppressLint("SimpleDateFormat")
fun transformDateToString(date: Date):String{
    return try{
        SimpleDateFormat("dd/MM/yyyy").format(date)
    }catch (e: Exception){
        ""
    }
}
