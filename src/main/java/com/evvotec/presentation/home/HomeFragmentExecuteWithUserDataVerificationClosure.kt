/*
 * Singleton no-argument function object whose invoke does nothing and returns Unit.
 */
package com.evvotec.presentation.home

internal object HomeFragmentExecuteWithUserDataVerificationClosure : () -> Unit {
    override fun invoke() = Unit
}
