/*
 * Base for mixed-list rows; each subclass carries a payload, and its type holds one of four codes.
 */
package com.evvotec.view.promotions.adapters.data_helpers

abstract class ListItem {
    abstract val type: Int

    companion object{
        val ENTITY_TYPE = 0
        val SLIDER_TYPE = 1
        val PROMOTION_TYPE = 2
        val GROUP_TYPE = 3
    }

}
