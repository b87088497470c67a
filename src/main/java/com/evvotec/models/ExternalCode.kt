/*
 * Immutable record tying a code to a uid, member, program promotion and date string.
 */
package com.evvotec.models

data class ExternalCode(val uid: String, val program_promotion: String, val member: String, val code: String, val date: String)
