/*
 * Supplies a fragment's argument Bundle on demand as a function value, failing fast when none were
 * set.
 */
package com.evvotec.presentation.program_promotions.detail

import android.os.Bundle

import androidx.fragment.app.Fragment

/**
 * Provider of the Bundle in which the arguments set for the [fragment] are stored.
 *
 * @param fragment the fragment whose arguments will be returned
 */
internal class NavArgsBundleProvider(
    private val fragment: Fragment,
) : () -> Bundle {

    /**
     * Arguments are read on each call, so ones set after construction are seen.
     */
    override fun invoke(): Bundle =
        fragment.arguments ?: throw IllegalStateException(
            "Fragment $fragment has null arguments"
        )
}
