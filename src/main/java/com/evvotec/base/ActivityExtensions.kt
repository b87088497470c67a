/*
 * Back-press helpers built on the activity's back dispatcher; the registered callback follows the
 * activity's lifecycle and is enabled from the start.
 */
package com.evvotec.base

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

fun AppCompatActivity.onBackButtonPressed(callback: () -> Boolean) {
    val baseActivity = this as? FragmentActivity
    baseActivity?.let { activity ->
        activity.onBackPressedDispatcher?.addCallback(this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        if (!callback()) {
                            // Removing itself first lets the re-dispatched press reach the next
                            // callback or the default back handling instead of coming back here.
                            this.remove()
                            performBackPress()
                        }
                    }
                })
    }
}

fun AppCompatActivity.performBackPress() {
    val baseActivity = this as? FragmentActivity
    baseActivity?.let { activity ->
        activity.onBackPressedDispatcher?.onBackPressed()
    }
}
