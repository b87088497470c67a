/*
 * Holds one agreement row: an integer id and the text the adapter shows.
 */
package com.evvotec.presentation.autoservice.adapters

data class AgreementsItem(
    val id: Int,
    val content: String
)
