/*
 * Builds the navigation action from the subscriptions list to the detail screen. The companion
 * factory wraps a subscription id in a private NavDirections whose action id names that route and
 * whose arguments bundle stores the id under "uidSubscription", the key
 * SubscriptionsDetailFragmentArgs reads.
 */
package com.evvotec.presentation.subscriptions

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evvotec.R

/**
 * The private constructor leaves the companion factory as the only way to get an action.
 */
class SubscriptionsListFragmentDirections private constructor() {
  private data class ActionSubscriptionsListFragmentToSubscriptionsDetailFragment(
    val uidSubscription: String
  ) : NavDirections {
    public override val actionId: Int = R.id.action_subscriptionsListFragment_to_subscriptionsDetailFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override val arguments: Bundle
      get() {
        // A fresh Bundle is built on every read of arguments.
        val __result = Bundle()
        __result.putString("uidSubscription", this.uidSubscription)
        return __result
      }
  }

  public companion object {
    public fun actionSubscriptionsListFragmentToSubscriptionsDetailFragment(uidSubscription: String):
        NavDirections = ActionSubscriptionsListFragmentToSubscriptionsDetailFragment(uidSubscription)
  }
}
