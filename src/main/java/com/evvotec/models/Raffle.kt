/*
 * Serializable raffle record whose name and content default to empty; dates, links and texts are
 * nullable strings, and both flags start false.
 */
package com.evvotec.models

import java.io.Serializable

data class Raffle (
    val uid: String = "",
    val name: String = "",
    val content: String = "",
    val image: String? = null,
    val start_date: String? = null,
    val end_date: String? = null,
    val raffle_date: String? = null,
    val terms: String? = null,
    val policy_privacy: String? = null,
    val type: String? = null,
    val button_text: String? = null,
    val link_more_information: String? = null,
    val show_input_button: Boolean = false,
    val is_participating: Boolean = false,
): Serializable
