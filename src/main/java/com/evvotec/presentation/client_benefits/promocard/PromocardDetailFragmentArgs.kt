/*
 * Carries the two required string arguments of the promocard detail destination, plate and qr. It
 * converts them to and from a Bundle or a SavedStateHandle under the keys "plate" and "qr". The
 * to-methods write both values. The from-methods read them back and throw IllegalArgumentException
 * when a key is absent or holds null, so a screen opened without both arguments fails while its
 * arguments are parsed. PromocardDetailFragment obtains an instance through navArgs().
 */
package com.evvotec.presentation.client_benefits.promocard

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PromocardDetailFragmentArgs(
    val plate: String,
    val qr: String,
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // The cast to java.lang.String? followed by toString() returns the same text, so the
        // stored value equals the non-null property.
        result.putString("plate", (this.plate as java.lang.String?).toString())
        result.putString("qr", (this.qr as java.lang.String?).toString())
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("plate", (this.plate as java.lang.String?).toString())
        result.set("qr", (this.qr as java.lang.String?).toString())
        return result
    }
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PromocardDetailFragmentArgs {
            // The class loader is set before any read so the bundle can unparcel its contents with
            // this app's classes.
            bundle.setClassLoader(PromocardDetailFragmentArgs::class.java.classLoader)
            val __plate : String?
            if (bundle.containsKey("plate")) {
                __plate = bundle.getString("plate")
                if (__plate == null) {
                    throw IllegalArgumentException("Argument \"plate\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"plate\" is missing and does not have an android:defaultValue")
            }
            val __qr : String?
            if (bundle.containsKey("qr")) {
                __qr = bundle.getString("qr")
                if (__qr == null) {
                    throw IllegalArgumentException("Argument \"qr\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"qr\" is missing and does not have an android:defaultValue")
            }
            return PromocardDetailFragmentArgs(__plate, __qr)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PromocardDetailFragmentArgs {
            val __plate : String?
            if (savedStateHandle.contains("plate")) {
                // Reading into the String? declaration types the stored value. Apart from that,
                // the same presence and null checks apply here as in the Bundle path.
                __plate = savedStateHandle["plate"]
                if (__plate == null) {
                    throw IllegalArgumentException("Argument \"plate\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"plate\" is missing and does not have an android:defaultValue")
            }
            val __qr : String?
            if (savedStateHandle.contains("qr")) {
                __qr = savedStateHandle["qr"]
                if (__qr == null) {
                    throw IllegalArgumentException("Argument \"qr\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"qr\" is missing and does not have an android:defaultValue")
            }
            return PromocardDetailFragmentArgs(__plate, __qr)
        }
    }
}
