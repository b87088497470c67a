package com.evvotec.presentation

// Callback that does nothing
internal object BaseMainActivityNavigateToClosure : () -> Unit {
    override fun invoke() {
    }
}
