/*
 * Declares three callbacks an implementer supplies: drawer opening, drawer locking and toolbar
 * hiding.
 */
package com.evvotec.util

interface OptionsToolbar {
    fun openDrawer(open: Boolean)
    fun setDrawerLocked(shouldLock: Boolean)
    fun onHidingToolbar(hide: Boolean)
}
