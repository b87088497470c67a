package com.evvotec.view.menu

import com.evvotec.models.Badge

// Click on a badge does nothing
internal object MenuFragmentIgnoreBadgeClick :
    (Badge) -> Unit {
    override fun invoke(it: Badge) {
    }
}
