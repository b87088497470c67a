/*
 * Stateless singleton callback that always returns false when invoked.
 */
package com.evvotec.presentation

object BaseMainActivityNoNavigateUpFallback : () -> Boolean {
    override fun invoke(): Boolean {
        return false
    }
}
