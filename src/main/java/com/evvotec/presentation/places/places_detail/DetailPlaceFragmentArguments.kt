/*
 * Supplies the fragment's arguments bundle to the lazy navigation-args reader, and throws
 * IllegalStateException instead of returning null when no arguments were set.
 */
package com.evvotec.presentation.places.places_detail

import android.os.Bundle

import androidx.fragment.app.Fragment

class DetailPlaceFragmentArguments(
    private val fragment: Fragment
) : () -> Bundle {

    override fun invoke(): Bundle {
        return fragment.arguments
            ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
