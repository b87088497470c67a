/*
 * Holds the navigation argument for PasswordForm: a single boolean under the key "load" that
 * defaults to false. It converts that value to and from a Bundle and a SavedStateHandle using the
 * same key, so either source yields the same args.
 */
package com.evvotec.presentation.user.profile

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

data class PasswordFormArgs(
    val load: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("load", this.load)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("load", this.load)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PasswordFormArgs {
            // The class loader is set on the bundle before any value is read from it.
            bundle.classLoader = PasswordFormArgs::class.java.classLoader
            val __load : Boolean
            // A missing key falls back to the default false instead of failing.
            if (bundle.containsKey("load")) {
                __load = bundle.getBoolean("load")
            } else {
                __load = false
            }
            return PasswordFormArgs(__load)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PasswordFormArgs {
            val __load : Boolean?
            if (savedStateHandle.contains("load")) {
                // A key that is present but holds null is rejected, because a primitive boolean
                // cannot represent it.
                __load = savedStateHandle["load"]
                if (__load == null) {
                    throw IllegalArgumentException("Argument \"load\" of type boolean does not support null values")
                }
            } else {
                __load = false
            }
            return PasswordFormArgs(__load)
        }
    }
}
