/*
 * Immutable holder for twelve criterion values, each stored as a string rather than a number or
 * flag.
 */
package com.evvotec.models

/**
 * Every field defaults to "--", so any value left out at construction reads as that text.
 */
data class ColgateCriteria(
    val sari_sari: String = "--",
    val soaps_windows: String = "--",
    val colgate_window: String = "--",
    val plastic_posters: String = "--",
    val suavitel_window: String = "--",
    val suavitel_curtain: String = "--",
    val furniture_counter: String = "--",
    val pile_of_deodorants: String = "--",
    val pile_of_toothpastes: String = "--",
    val twenty_mandatory_points: String = "--",
    val chest_of_drawers_mini_furniture: String = "--",
    val twenty_one_or_more_mandatory_points: String = "--"
)
