/*
 * Serializable program with a required uid, optional name and optional Segment list.
 */
package com.evvotec.models

import java.io.Serializable

data class ProgramApp(
    val uid: String,
    val name: String?,
    val segments: List<Segment>?
):Serializable
