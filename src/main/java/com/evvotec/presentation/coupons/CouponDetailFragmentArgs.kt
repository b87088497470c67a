/*
 * Holds the six string arguments for the coupon detail screen and converts them to and from a
 * Bundle or a SavedStateHandle. Each value is stored under a key equal to its property name, so
 * the two write methods and the two read factories must agree on those keys. Both factories check
 * the keys in one fixed order: uid, title, terms, description, dates, qr. They stop at the first
 * key that is missing or holds null and throw IllegalArgumentException, since no argument has a
 * default. A round trip such as fromBundle(args.toBundle()) gives back an equal object, because
 * data class equality compares all six fields.
 */
package com.evvotec.presentation.coupons

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * All six properties are non-null Strings. An empty string passes every check and is carried
 * through unchanged.
 */
data class CouponDetailFragmentArgs(
    val uid: String,
    val title: String,
    val terms: String,
    val description: String,
    val dates: String,
    val qr: String
) : NavArgs {
    /**
     * Writes each property under its own name, which is exactly the key set fromBundle reads.
     * Renaming a key on only one side makes fromBundle throw the missing-argument error for it.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("uid", this.uid)
        result.putString("title", this.title)
        result.putString("terms", this.terms)
        result.putString("description", this.description)
        result.putString("dates", this.dates)
        result.putString("qr", this.qr)
        return result
    }

    /**
     * Uses the same keys as toBundle, placed in a new SavedStateHandle so that
     * fromSavedStateHandle can read them back.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("uid", this.uid)
        result.set("title", this.title)
        result.set("terms", this.terms)
        result.set("description", this.description)
        result.set("dates", this.dates)
        result.set("qr", this.qr)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CouponDetailFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read, so
            // values unparceled from the bundle are resolved with it.
            bundle.classLoader = CouponDetailFragmentArgs::class.java.classLoader
            // Each key gets the same two checks. An absent key throws the "missing" error, and a
            // key that is present but holds null throws the "non-null" error. For example, a
            // bundle with uid set but no title throws the title-missing message, and later keys
            // are never looked at.
            val __uid : String?
            if (bundle.containsKey("uid")) {
                __uid = bundle.getString("uid")
                if (__uid == null) {
                    throw IllegalArgumentException("Argument \"uid\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"uid\" is missing and does not have an android:defaultValue")
            }
            val __title : String?
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title")
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            val __terms : String?
            if (bundle.containsKey("terms")) {
                __terms = bundle.getString("terms")
                if (__terms == null) {
                    throw IllegalArgumentException("Argument \"terms\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"terms\" is missing and does not have an android:defaultValue")
            }
            val __description : String?
            if (bundle.containsKey("description")) {
                __description = bundle.getString("description")
                if (__description == null) {
                    throw IllegalArgumentException("Argument \"description\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"description\" is missing and does not have an android:defaultValue")
            }
            val __dates : String?
            if (bundle.containsKey("dates")) {
                __dates = bundle.getString("dates")
                if (__dates == null) {
                    throw IllegalArgumentException("Argument \"dates\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"dates\" is missing and does not have an android:defaultValue")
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
            // Reached only when all six keys held non-null strings, so the nullable locals are
            // smart-cast to String for the constructor.
            return CouponDetailFragmentArgs(__uid, __title, __terms, __description, __dates, __qr)
        }

        /**
         * Mirrors fromBundle key for key and in the same order, but tests with contains and reads
         * with get on the SavedStateHandle. Its null-value messages end without the period used in
         * fromBundle.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                CouponDetailFragmentArgs {
            val __uid : String?
            if (savedStateHandle.contains("uid")) {
                __uid = savedStateHandle.get<String?>("uid")
                if (__uid == null) {
                    throw IllegalArgumentException("Argument \"uid\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"uid\" is missing and does not have an android:defaultValue")
            }
            val __title : String?
            if (savedStateHandle.contains("title")) {
                __title = savedStateHandle.get<String?>("title")
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            val __terms : String?
            if (savedStateHandle.contains("terms")) {
                __terms = savedStateHandle.get<String?>("terms")
                if (__terms == null) {
                    throw IllegalArgumentException("Argument \"terms\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"terms\" is missing and does not have an android:defaultValue")
            }
            val __description : String?
            if (savedStateHandle.contains("description")) {
                __description = savedStateHandle.get<String?>("description")
                if (__description == null) {
                    throw IllegalArgumentException("Argument \"description\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"description\" is missing and does not have an android:defaultValue")
            }
            val __dates : String?
            if (savedStateHandle.contains("dates")) {
                __dates = savedStateHandle.get<String?>("dates")
                if (__dates == null) {
                    throw IllegalArgumentException("Argument \"dates\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"dates\" is missing and does not have an android:defaultValue")
            }
            val __qr : String?
            if (savedStateHandle.contains("qr")) {
                // qr is checked last, so its errors appear only after all five earlier keys were
                // found present and non-null.
                __qr = savedStateHandle.get<String?>("qr")
                if (__qr == null) {
                    throw IllegalArgumentException("Argument \"qr\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"qr\" is missing and does not have an android:defaultValue")
            }
            return CouponDetailFragmentArgs(__uid, __title, __terms, __description, __dates, __qr)
        }
    }
}
