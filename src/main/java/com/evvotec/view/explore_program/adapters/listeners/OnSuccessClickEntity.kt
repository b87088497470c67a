/*
 * Single-method callback that hands its implementer a possibly null Entity.
 */
package com.evvotec.view.explore_program.adapters.listeners

import com.evvotec.models.Entity

interface OnSuccessClickEntity {

    fun onClickEntity(entity_dto: Entity?)

}
