/*
 * Single-method callback that hands its implementer a non-null Section.
 */
package com.evvotec.view.explore_program.adapters.listeners

import com.evvotec.models.Section

interface OnSuccessClickTag {

    fun onClickTag(section: Section)

}
