/*
 * Provides a no-argument function object whose invoke does nothing.
 */
package com.evvotec.presentation.menu

internal object MenuFragmentNavigateWithUserDataVerificationClosure : () -> Unit {
    override fun invoke() {
    }
}
