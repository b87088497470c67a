/*
 * Serializable segment record in which both menu flags may be null.
 */
package com.evvotec.models

import java.io.Serializable

data class Segment(
    val uid: String,
    val name: String?,
    val show_menu_dealers: Boolean?,
    val show_menu_ffvv: Boolean?
) : Serializable
