/*
 * Closed set of toolbar states: Hide carries nothing, the two text variants hold a nullable text,
 * and the two parallax variants add a nullable image string.
 */
package com.evvotec.presentation

sealed class ToolbarStateSealed{
    object Hide: ToolbarStateSealed()
    data class Text(var text: String?): ToolbarStateSealed()
    data class TextCollapsed(var text: String?): ToolbarStateSealed()
    data class Parallax1x1(var image: String?, var text: String?): ToolbarStateSealed()
    data class Parallax2x1(var image: String?, var text: String?): ToolbarStateSealed()
}
