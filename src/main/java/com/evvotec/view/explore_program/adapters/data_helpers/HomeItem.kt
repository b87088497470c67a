/*
 * Base for mixed list items, where each subclass reports a type: BOX is 0 and SECTION is 1.
 */
package com.evvotec.view.explore_program.adapters.data_helpers

abstract class HomeItem{

    abstract val type : Int

    companion object {
        val BOX = 0
        val SECTION = 1
    }
}
