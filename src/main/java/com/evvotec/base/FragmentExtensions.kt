/*
 * Adds a back handler tied to the fragment's view lifecycle: true from the callback consumes the
 * press, and false passes it on to the system.
 */
package com.evvotec.base

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

fun Fragment.onBackButtonPressed(
    callback: () -> Boolean
) {
    val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Removes this handler before replaying the press, so the replay goes to the next
            // handler and not back here.
            if (!callback.invoke()) {
                // Remove callback
                remove()
                // Activate system behavior
                performBackPress()
            }
        }
    }
    requireActivity().onBackPressedDispatcher.addCallback(
        viewLifecycleOwner,
        onBackPressedCallback
    )
}

fun Fragment.performBackPress() = requireActivity().onBackPressedDispatcher.onBackPressed()
