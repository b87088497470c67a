package com.evvotec.presentation

// Callback that does nothing
internal object BaseMainActivityCheckVerificationUserDataClosure : () -> Unit {
    override fun invoke() {
    }
}
