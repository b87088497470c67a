/*
 * Row wrapper holding a list of adverts that starts empty; the caller chooses its type code.
 */
package com.evvotec.view.promotions.adapters.data_helpers

import com.evvotec.models.Advert

class SliderMixedEntity(override val type: Int) : ListItem() {

    var array: List<Advert> = ArrayList()
}
