/*
 * Reads selection state from a map of filter lists keyed by header, and parses comma-decimal
 * strings into doubles.
 */
package com.evvotec.presentation.places.helper

import com.evvotec.models.Filter

fun Map<String, List<Filter>>.getFiltersHeaders(): List<String> {
    val keys = mutableListOf<String>()
    this.forEach {
        var selected = false
        getValue(it.key).forEach { filter ->
            if (filter.selected)
                selected = true
        }
        // A header is added once if at least one of its filters is selected, and headers keep the
        // map's iteration order.
        if (selected)
            keys.add(it.key)
    }
    return keys
}

fun Map<String, List<Filter>>.hasFiltersSelected():Boolean{
    var selected = false
    this.forEach {
        getValue(it.key).forEach { filter ->
            if (filter.selected)
                selected = true
        }
    }
    return selected
}

fun String.toFormatDouble():Double{
    // "3,5" becomes 3.5; non-numeric text throws NumberFormatException.
    return this.replace(",",".").toDouble()
}
