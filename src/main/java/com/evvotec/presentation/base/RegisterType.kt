package com.evvotec.presentation.base

/**
 * The three registration variants: GENERAL, ALL_FIELDS and MEMBER, with no data attached.
 */
enum class RegisterType {
    GENERAL,
    ALL_FIELDS,
    MEMBER
}
