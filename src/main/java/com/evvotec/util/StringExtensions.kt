/*
 * Standalone String helpers for character edits, Base64 text decoding, date reformatting and
 * masking.
 */
package com.evvotec.util

import android.annotation.SuppressLint
import android.util.Base64
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * An out-of-range position is swallowed, so the string comes back unchanged.
 */
fun String.removeAt(position: Int): String {
    val list = this.toMutableList()
    try {
        list.removeAt(position)
    } catch (ex: Exception) {
    }
    return list.joinToString("")
}

/**
 * Decodes Base64 bytes as UTF-8 and then strips every backslash from the text.
 */
fun String.decode(): String {
    val bytes: ByteArray = Base64.decode(this, Base64.DEFAULT)
    var string = ""
    try {
        string = String(bytes, charset("UTF-8")).replace("\\", "")
    } catch (e: UnsupportedEncodingException) {
    }
    return string
}

/**
 * Overwrites the character at position; an out-of-range position appends instead. char must be
 * exactly one character, otherwise single() throws again inside the catch and the exception
 * escapes.
 */
fun String.addAt(position: Int, char: String): String {
    val list = this.toMutableList()
    try {
        list[position] = char.single()
    } catch (ex: Exception) {
        list.add(char.single())
    }
    return list.joinToString("")
}

fun String.removeLastChar(): String = this.substring(0, this.length - 1)


@SuppressLint("NewApi")
fun String.toFormatDate(
    currenteFormat: String = "yyyy-MM-dd HH:mm:ss",
    toFormat: String = "dd/MM/yy hh:mm a"
): String {
    val simpleDateFormat = SimpleDateFormat(toFormat)
    val simpleDateFormatHere = SimpleDateFormat(currenteFormat)
    // An empty receiver formats the current time instead of parsing.
    val date = if (this.isNotEmpty()) simpleDateFormat.format(simpleDateFormatHere.parse(this))
    else simpleDateFormat.format(Date())
    return date
}

/**
 * Returns symbol repeated once per character: "abc" gives "***", and an empty string gives an
 * empty string.
 */
fun String.encrypt(symbol: String = "*"): String {
    var res = ""
    for (i in 1..this.length) {
        res += symbol
    }
    return res
}
