/*
 * Wraps a possibly null Section as a HomeItem whose type comes from the constructor.
 */
package com.evvotec.view.explore_program.adapters.data_helpers

import com.evvotec.models.Section

class SectionMixedEntity(override val type: Int) : HomeItem() {

    var entity: Section? = null

}
