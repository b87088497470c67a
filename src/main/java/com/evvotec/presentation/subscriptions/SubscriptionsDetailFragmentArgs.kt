/*
 * Holds the one required navigation argument, uidSubscription, and converts it to and from a
 * Bundle or a SavedStateHandle under that same key. The to- methods write the key. The companion's
 * from- methods read it back and throw IllegalArgumentException if the key is missing or its value
 * is null, so an instance they return always carries a non-null id.
 */
package com.evvotec.presentation.subscriptions

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class SubscriptionsDetailFragmentArgs(
    val uidSubscription: String) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toBundle(): Bundle {
    val __result = Bundle()
    __result.putString("uidSubscription", this.uidSubscription)
    return __result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toSavedStateHandle(): SavedStateHandle {
    val __result = SavedStateHandle()
    __result.set("uidSubscription", this.uidSubscription)
    return __result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): SubscriptionsDetailFragmentArgs {
      // Sets this class's loader on the bundle before any read, so its contents are unparcelled
      // with the app's class loader.
      bundle.setClassLoader(SubscriptionsDetailFragmentArgs::class.java.getClassLoader())
      val __uidSubscription : String?
      if (bundle.containsKey("uidSubscription")) {
        __uidSubscription = bundle.getString("uidSubscription")
        // A key that is present but holds null still fails, with its own message, separate from
        // the missing-key case.
        if (__uidSubscription == null) {
          throw IllegalArgumentException("Argument \"uidSubscription\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"uidSubscription\" is missing and does not have an android:defaultValue")
      }
      return SubscriptionsDetailFragmentArgs(__uidSubscription)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SubscriptionsDetailFragmentArgs {
      val __uidSubscription : String?
      if (savedStateHandle.contains("uidSubscription")) {
        // The stored value is read through the indexing operator and typed by the String?
        // declaration above.
        __uidSubscription = savedStateHandle["uidSubscription"]
        if (__uidSubscription == null) {
          throw IllegalArgumentException("Argument \"uidSubscription\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"uidSubscription\" is missing and does not have an android:defaultValue")
      }
      return SubscriptionsDetailFragmentArgs(__uidSubscription)
    }
  }
}
