/*
 * Form validators for email, numeric strings, identity and tax documents, passwords and phones,
 * plus color-string normalization and a light/dark test. Every regex check uses full-string
 * matching, so a partial match never passes. isRUC adds a prefix whitelist and a weighted
 * modulo-11 check digit on top of its digit pattern.
 */
package com.evvotec.util

import android.graphics.Color

import com.evvotec.application.BederrApp

import java.util.regex.Matcher
import java.util.regex.Pattern

object Validate {

    fun isValidEmailAddress(email: String?): Boolean {
        // The domain is either a bracketed dotted group of four numbers, or dot-separated labels
        // ending in at least two letters.
        val emailPattern =
            "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$"
        val pattern: Pattern = Pattern.compile(emailPattern)
        // A null email is checked as an empty string, so it returns false.
        val matcher: Matcher = pattern.matcher(email ?: "")
        return matcher.matches()
    }

    fun isValidateDNI(dni: String): Boolean {
        val pattern: Pattern = Pattern.compile("[0-9]+")
        val matcher: Matcher = pattern.matcher(dni)

        // Digits only, with at least 8 characters and no upper limit.
        return matcher.matches() && dni.length > 7
    }

    fun isValidateNumber(number: String?): Boolean {
        val pattern: Pattern = Pattern.compile("[0-9]+")
        val matcher: Matcher = pattern.matcher(number)

        return matcher.matches()
    }

    /**
     * Each type needs an exact length. E.g. TAX_ID needs 11 digits, PASSPORT needs 9 letters or
     * digits, and any unlisted type needs 6.
     */
    fun isValidateDocument(type: String, document_number: String): Boolean {
        val patternNumber: String
        when (type) {
            "NATIONAL_ID" -> {
                patternNumber = "[0-9]{8}"
            }
            "TAX_ID" -> {
                patternNumber = "[0-9]{11}"
            }
            "FOREIGNER_ID", "PASSPORT" -> {
                patternNumber = "[a-zA-Z0-9]{9}"
            }
            else -> {
                patternNumber = "[a-zA-Z0-9]{6}"
            }
        }
        val pattern: Pattern = Pattern.compile(patternNumber)
        val matcher: Matcher = pattern.matcher(document_number)

        return matcher.matches()
    }

    fun isValidatePassword(password: String): Boolean {
        // Lookaheads require a digit, a lowercase letter, an uppercase letter and no whitespace,
        // with at least 6 characters. "Abc123" passes; "abc123" fails.
        val pattern: Pattern = Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{6,}$")
        val matcher: Matcher = pattern.matcher(password)

        return matcher.matches() && password.length >= 6
    }

    fun isValidatePhone(phone: String): Boolean {
        val pattern: Pattern = Pattern.compile("[0-9]+")
        val matcher = pattern.matcher(phone)

        // Only 9-character digit strings pass. When BederrApp.from resolves the fixed id to the
        // first branch's case, the first digit must also be '9'.
        if (phone.length == 9) {
            when (BederrApp.from("com.repsol.repsolyou")) {
                BederrApp.REPSOL -> {
                    return if (phone[0] == '9')
                        matcher.matches()
                    else false
                }
                else -> return matcher.matches()
            }
        }

        return false
    }

    /**
     * Trims characters with code 32 or below from both ends, then normalizes to #AARRGGBB.
     * "FF0000" and "#FF0000" both become "#FFFF0000". Wrong lengths, including empty input, give
     * "#FFFFFF".
     */
    fun colorValid(color: String): String {
        //Quitar blancos
        var startIndex = 0
        var endIndex = color.length - 1
        var startFound = false
        while (startIndex <= endIndex) {
            val index = if (!startFound) startIndex else endIndex
            val isWhitespace = color[index].code <= 32
            if (!startFound) {
                if (!isWhitespace)
                    startFound = true
                else
                    startIndex++
            } else {
                if (!isWhitespace)
                    break
                else
                    endIndex--
            }
        }
        var colorNew = color.subSequence(startIndex, endIndex + 1).toString()

        //Default color white
        if((colorNew.startsWith("#") && !(colorNew.length == 7 || colorNew.length == 9)) || //0=#  1-6 Color always have this numbers
            (!colorNew.startsWith("#") && !(colorNew.length == 6 || colorNew.length == 8))) { //0-5 Color always have this numbers
            colorNew = "#FFFFFF"
        } else if(colorNew.startsWith("#") && colorNew.length == 7) { //Add alpha
            colorNew = colorNew.replace("#", "#FF")
        } else if(colorNew.length == 8) { //Color without #. Add character #
            colorNew = "#$colorNew"
        } else if(colorNew.length == 6) { //Color without #. Add alpha and character #
            colorNew = "#FF$colorNew"
        }

        return colorNew
    }

    fun isDarkColor(color: Int):Boolean {
        // Weighted luma scaled to 0..1 and inverted. Pure red gives 1 - 0.299 = 0.701, which
        // counts as dark; white gives 0.
        val darkness: Double = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255

        return darkness >= 0.5
    }

    fun isRUC(ruc: String): Boolean {
        val pattern: Pattern = Pattern.compile("[0-9]+")
        val matcher: Matcher = pattern.matcher(ruc)

        if(matcher.matches() && ruc.length == 11) {
            when(ruc.substring(0, 2).toInt()) {
                10, 15, 16, 17, 20 -> { }
                else -> return false
            }

            var intSum = 0
            var i = 0

            // Weights the first ten digits 5,4,3,2,7,6,5,4,3,2. E.g. "20000000001" sums to 10, and
            // 11 - 10 = 1 matches its last digit.
            for (c in ruc) {
                i++
                if (i - 1 == 10) {
                    break
                }

                val d = Character.getNumericValue(c)
                intSum += if (i - 1 < 4)  {
                    (5 - (i - 1)) * d
                } else {
                    (11 - (i - 1)) * d
                }
            }

            var intModulo11Compliment: Int = 11 - (intSum % 11)
            // A complement of 10 or 11 becomes 0 or 1, which keeps it a single digit.
            intModulo11Compliment %= 10

            return ruc.toLong() % 10 == intModulo11Compliment.toLong()
        }

        return false
    }

}
