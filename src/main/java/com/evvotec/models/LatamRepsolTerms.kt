/*
 * Carries terms-and-conditions text as one nullable string, defaulting to empty.
 */
package com.evvotec.models

data class LatamRepsolTerms(
    var term_and_conditions: String? = ""
)
