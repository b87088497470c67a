package com.evvotec.view.menu

import com.evvotec.models.Level

// Click on a level does nothing
internal object MenuFragmentIgnoreLevelClick :
    (Level) -> Unit {
    override fun invoke(it: Level) {
    }
}
