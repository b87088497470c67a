/*
 * Row wrapper holding an optional Group; the caller chooses its type code.
 */
package com.evvotec.view.promotions.adapters.data_helpers

import com.evvotec.models.Group

class GroupMixedEntity(override val type: Int) : ListItem() {

    var entity: Group? = null
}
