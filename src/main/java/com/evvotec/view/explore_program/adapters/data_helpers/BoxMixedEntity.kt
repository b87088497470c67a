/*
 * Wraps a possibly null Box as a HomeItem whose type comes from the constructor.
 */
package com.evvotec.view.explore_program.adapters.data_helpers

import com.evvotec.models.Box

class BoxMixedEntity(override val type: Int) : HomeItem() {

    var entity: Box? = null

}
