/*
 * Models the three kinds of drawer entry: an icon row with a click key, a divider, and a title.
 */
package com.evvotec.presentation.menu_drawer

sealed class NavigationData {
    /**
     * Every subtype here returns Long.MIN_VALUE.
     */
    abstract val id: Long

    data class Row(val icon: Int, val description: String, val key: String): NavigationData(){
        override val id = Long.MIN_VALUE
    }

    object Divider: NavigationData(){
        override val id = Long.MIN_VALUE
    }

    data class Title(val title: String): NavigationData(){
        override val id = Long.MIN_VALUE
    }
}
