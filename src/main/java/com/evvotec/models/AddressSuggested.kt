/*
 * Pairs a place id with display text; toString shows only the text.
 */
package com.evvotec.models

data class AddressSuggested(val placeId: String, val description: String) {

    override fun toString(): String {
        return description
    }
}
