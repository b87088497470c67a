/*
 * Carries registration and membership flags plus a message, defaulting to false and empty.
 */
package com.evvotec.models

data class Affiliation(
        val can_register: Boolean = false,
        val is_registered: Boolean = false,
        val has_password: Boolean = false,
        val is_member: Boolean = false,
        val message: String = ""
)
