/*
 * Builds the navigation action from the notifications list to the notification detail destination.
 * The private constructor leaves the companion factory as the only entry point, and it returns the
 * action as a plain NavDirections. The action packs uid, title and type into the argument Bundle.
 */
package com.evvotec.presentation.notifications

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evvotec.R

class NotificationsListFragmentDirections private constructor() {
    /**
     * Being a data class gives value equality, and type falls back to SIMPLE when the caller gives
     * none.
     */
    private data class ActionNotificationsListFragmentToDetailNotificationFragment(
        val uid: String,
        val title: String,
        val type: String = "SIMPLE"
    ) : NavDirections {
        override val actionId: Int get() =
            R.id.action_notificationsListFragment_to_detailNotificationFragment

        /**
         * A new Bundle is built on each read, and its keys must match the argument names declared
         * for the detail destination.
         */
        override val arguments: Bundle get() = Bundle().apply {
            putString("uid", this@ActionNotificationsListFragmentToDetailNotificationFragment.uid)
            putString(
                "title",
                this@ActionNotificationsListFragmentToDetailNotificationFragment.title
            )
            putString(
                "type",
                this@ActionNotificationsListFragmentToDetailNotificationFragment.type
            )
        }
    }

    companion object {
        fun actionNotificationsListFragmentToDetailNotificationFragment(
            uid: String,
            title: String,
            type: String = "SIMPLE"
        ): NavDirections = ActionNotificationsListFragmentToDetailNotificationFragment(uid, title,
            type)
    }
}
