/*
 * Returns the fragment's arguments bundle when invoked, and throws an IllegalStateException naming
 * the fragment if it has none.
 */
package com.evvotec.presentation.load_information.complete_info

import android.os.Bundle
import androidx.fragment.app.Fragment

class CompleteInfoFragmentArguments(val fragment: Fragment) : () -> Bundle {
    override fun invoke(): Bundle {
        return fragment.arguments
            ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
