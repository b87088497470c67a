package com.evvotec.presentation.base

/**
 * The four login variants: ONLY_DOCUMENT, DOCUMENT, EMAIL and FACEBOOK.
 */
enum class LoginType {
    ONLY_DOCUMENT,
    DOCUMENT,
    EMAIL,
    FACEBOOK,
}
