/*
 * Modes the screen toolbar can take: hidden, text, or a parallax variant.
 */
package com.evvotec.presentation.base

enum class ToolbarState {
    HIDE, TOOLBAR_TEXT, PARALLAX_COMPANY, PARALLAX_IMAGE
}
