/*
 * Converts the complete-info screen's two navigation arguments, a required-fields flag and an
 * origin value, to and from a Bundle or a SavedStateHandle. toBundle and toSavedStateHandle write
 * them under the keys "all_required" and "from", and fromBundle and fromSavedStateHandle read
 * those same keys back. A missing key falls back to false or LOADING, so renaming a key on only
 * one side quietly brings back the defaults.
 */
package com.evvotec.presentation.load_information.complete_info

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable

data class CompleteInfoFragmentArgs(
    val allRequired: Boolean = false,
    val from: CompleteInfoFragment.CompleteInfoFrom = CompleteInfoFragment.CompleteInfoFrom.LOADING,
) : NavArgs {
    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putBoolean("all_required", this.allRequired)
        // A Parcelable type is stored with putParcelable; otherwise a Serializable type, such as a
        // Kotlin enum through java.lang.Enum, is stored with putSerializable. If the type is
        // neither, "from" is not written, and reading it back gives LOADING.
        if (Parcelable::class.java.isAssignableFrom(CompleteInfoFragment.CompleteInfoFrom::class.java)) {
            bundle.putParcelable("from", this.from as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CompleteInfoFragment.CompleteInfoFrom::class.java)) {
            bundle.putSerializable("from", this.from as Serializable)
        }
        return bundle
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val savedStateHandle = SavedStateHandle()
        savedStateHandle.set("all_required", this.allRequired)
        if (Parcelable::class.java.isAssignableFrom(CompleteInfoFragment.CompleteInfoFrom::class.java)) {
            savedStateHandle.set("from", this.from as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CompleteInfoFragment.CompleteInfoFrom::class.java)) {
            savedStateHandle.set("from", this.from as Serializable)
        }
        return savedStateHandle
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CompleteInfoFragmentArgs {
            // The app's class loader is set so the bundle can rebuild the stored origin value with
            // the app's classes.
            bundle.classLoader = CompleteInfoFragmentArgs::class.java.classLoader
            val allRequired: Boolean
            // An empty Bundle produces allRequired = false and from = LOADING.
            if (bundle.containsKey("all_required")) {
                allRequired = bundle.getBoolean("all_required")
            } else {
                allRequired = false
            }
            val from: CompleteInfoFragment.CompleteInfoFrom
            if (!bundle.containsKey("from")) {
                from = CompleteInfoFragment.CompleteInfoFrom.LOADING
            } else {
                if (!Parcelable::class.java.isAssignableFrom(CompleteInfoFragment.CompleteInfoFrom::class.java) &&
                    !Serializable::class.java.isAssignableFrom(CompleteInfoFragment.CompleteInfoFrom::class.java)
                ) {
                    throw UnsupportedOperationException(CompleteInfoFragment.CompleteInfoFrom::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A "from" key that is present but holds null throws instead of falling back to
                // LOADING. A value of any other type stored there fails the cast.
                from = bundle["from"] as CompleteInfoFragment.CompleteInfoFrom?
                    ?: throw IllegalArgumentException("Argument \"from\" is marked as non-null but was passed a null value.")
            }
            return CompleteInfoFragmentArgs(allRequired, from)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CompleteInfoFragmentArgs {
            val allRequired: Boolean
            if (savedStateHandle.contains("all_required")) {
                // Unlike the Bundle path, where getBoolean returns false for a null entry, a null
                // stored under "all_required" throws here.
                allRequired = savedStateHandle.get<Boolean>("all_required")
                    ?: throw IllegalArgumentException("Argument \"all_required\" of type boolean does not support null values")
            } else {
                allRequired = false
            }
            val from: CompleteInfoFragment.CompleteInfoFrom
            if (!savedStateHandle.contains("from")) {
                from = CompleteInfoFragment.CompleteInfoFrom.LOADING
            } else {
                if (!Parcelable::class.java.isAssignableFrom(CompleteInfoFragment.CompleteInfoFrom::class.java) &&
                    !Serializable::class.java.isAssignableFrom(CompleteInfoFragment.CompleteInfoFrom::class.java)
                ) {
                    throw UnsupportedOperationException(CompleteInfoFragment.CompleteInfoFrom::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // As in fromBundle, a present key with a null value throws rather than defaulting
                // to LOADING.
                from = savedStateHandle.get<CompleteInfoFragment.CompleteInfoFrom>("from")
                    ?: throw IllegalArgumentException("Argument \"from\" is marked as non-null but was passed a null value")
            }
            return CompleteInfoFragmentArgs(allRequired, from)
        }
    }
}
