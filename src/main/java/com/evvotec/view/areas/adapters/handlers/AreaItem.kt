/*
 * Wraps an area as a list row that reports the area type.
 */
package com.evvotec.view.areas.adapters.handlers

import com.evvotec.models.Area

class AreaItem constructor(var area_dto: Area) : ListItemArea(){
    override val type: Int
        get() = ListItemArea.TYPE_AREA

}
