/*
 * Holds one raffle's details; every field has a default, so an instance can be built with no
 * arguments.
 */
package com.evvotec.models

/**
 * Counts default to zero, while both availability flags default to true.
 */
data class RaffleDetail(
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
	val registered_codes: Int = 0,
	val limit_tickets: Int = 0,
	val unlimited_per_user: Boolean = true,
	val registration_available: Boolean? = true,
	var link_more_information: String? = null
)
