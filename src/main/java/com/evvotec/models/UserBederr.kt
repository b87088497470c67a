/*
 * Serializable user profile with nullable personal fields, verification and PIN flags and an area.
 * Name helpers return display strings, and document checks treat any number containing "DOC-" as
 * no real document.
 */
package com.evvotec.models

import java.io.Serializable

data class UserBederr(
    var first_name: String? = null,
    var last_name: String? = null,
    var verified_email: Boolean = false,
    var verified_mobile_number: Boolean = false,
    var email: String? = null,
    var birthdate: String? = null,
    var gender: String? = null,
    var document_number: String? = null,
    var document_type: String? = null,
    var mobile_number: String? = null,
    var area: Area? = null,
    var has_pin:Boolean = false
) : Serializable{

    fun firstNameAndFirstLastName(): String {
        // substringBeforeLast drops the last space-separated word, so "Ana Maria" gives "Ana",
        // while a single word stays whole.
        val fName = (first_name ?: "").substringBeforeLast(" ")
        val lName = (last_name ?: "").substringBeforeLast(" ")
        return "$fName $lName"
    }

    fun getFullName(): String {
        // capitalize only uppercases the first character and leaves the rest as is.
        val fName = (first_name ?: "").capitalize()
        val lName = (last_name ?: "").capitalize()
        return "$fName $lName"
    }
    // Property form read by the views (own JVM name, so it doesn't clash with the function)
    val fullName: String @JvmName("fullNameProperty") get() = getFullName()

    fun hasDocument(): Boolean {
        val doc = document_number ?: ""
        return doc.isNotEmpty() && !doc.contains("DOC-")
    }

    /**
     * True if any of these eight fields is null or blank, or if the document number carries the
     * "DOC-" marker.
     */
    val isNotCompleteData: Boolean get() {
        listOf(
            first_name,
            last_name,
            birthdate,
            gender,
            email,
            document_type,
            document_number,
            mobile_number
        ).any { it.isNullOrBlank() }.let {
            return it || (document_number?:"").contains("DOC-")
        }
    }

    fun firstNameUnique() : String {
        return first_name?.let {
            if (it.isNotEmpty()) {
                // Splits on each single whitespace character, so a leading space makes the first
                // token empty; "MARIA jose" gives "Maria".
                val t = it.split("\\s".toRegex()).toList()
                t[0].lowercase().capitalize()
            } else {
                ""
            }
        } ?: ""
    }

}
