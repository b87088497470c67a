/*
 * Base for list rows; the adapter casts each row by its type constant.
 */
package com.evvotec.view.areas.adapters.handlers

abstract class ListItemArea {
    abstract val type: Int

    companion object {
        const val TYPE_AREA = 0
        const val TYPE_COUNTRY = 1
    }
}
