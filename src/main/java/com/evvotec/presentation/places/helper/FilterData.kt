/*
 * Wraps section headers and filters as list rows, each header always having id Long.MIN_VALUE.
 */
package com.evvotec.presentation.places.helper

import com.evvotec.models.Filter

sealed class FilterData {
    abstract val id: Long

    data class Header(val description: String) : FilterData() {
        override val id: Long = Long.MIN_VALUE
    }

    data class Item(val filter: Filter) : FilterData() {
        override val id: Long = filter.id
    }
}
