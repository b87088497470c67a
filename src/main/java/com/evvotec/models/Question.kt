/*
 * Serializable question whose checkable options are kept in one mutable list; checking, clearing
 * and reading the marked uids all act on that list in place.
 */
package com.evvotec.models

import java.io.Serializable

class Question : Serializable {
    var uid: String = ""
    var text: String? = null
    var position :Int = 0
    var is_multiple_options :Boolean = false
    var options: MutableList<Option> = mutableListOf()

    /**
     * An unmatched uid leaves every option unchanged.
     */
    fun checkOption(uid: String, status: Boolean) {
        val element = options.find { it.uid == uid }
        element?.check = status

        element?.let {
            // Positions are taken as one-based: an option at position 3 is written back to index
            // 2.
            if((it.position - 1) < options.size){
                options[it.position - 1 ] = element
            }
        }
    }

    fun isAnswered() : Boolean {
        return options.any { it.check }
    }

    /**
     * Returns uids in list order, so empty when nothing is checked.
     */
    fun marked() : List<String> {
        return options.filter { it.check }.map {
            it.uid
        }
    }

    fun notchecked() {
        options.forEachIndexed { index, element ->
            element.check = false
            options[index] = element
        }
    }
}
