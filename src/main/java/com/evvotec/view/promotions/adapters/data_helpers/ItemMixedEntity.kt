/*
 * Row wrapper holding an optional Entity; the caller chooses its type code.
 */
package com.evvotec.view.promotions.adapters.data_helpers

import com.evvotec.models.Entity

class ItemMixedEntity(override val type: Int) : ListItem() {

    var entity: Entity? = null
}
