/*
 * Row wrapper holding an optional promotion; the caller chooses its type code.
 */
package com.evvotec.view.promotions.adapters.data_helpers

import com.evvotec.models.ProgramPromotionList

class PromotionMixedEntity(override val type: Int) : ListItem() {

    var programPromotion: ProgramPromotionList? = null
}
