/*
 * Stateless singleton callback; invoking it has no effect and simply returns Unit.
 */
package com.evvotec.presentation.home

internal object HomeFragmentNavigateWithUserDataVerificationClosure : () -> Unit {
    override fun invoke() = Unit
}
