/*
 * Shows notifications in a RecyclerView list, matching submitted lists by uid and then by
 * equality. Each row is bound through NotificationViewHolder with a NotificationMixedEntity of the
 * NOTIFICATION_ITEM kind. A tap reports the item and its current adapter position to the listener.
 * seeItem stamps the read time on an item and redraws its row.
 */
package com.evvotec.presentation.notifications.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.evvotec.R
import com.evvotec.models.Notification
import com.evvotec.util.inflate
import com.evvotec.view.notifications.adapters.data_helpers.NotificacionListItem
import com.evvotec.view.notifications.adapters.data_helpers.NotificationMixedEntity
import com.evvotec.view.notifications.adapters.viewholder_helpers.NotificationViewHolder

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotificationAdapter(
    private val listener: (notification: Notification, position: Int) -> Unit
) : ListAdapter<Notification, NotificationViewHolder>(NOTIFICATION_COMPARATOR) {

    // The tapped notification is shown as read from now on
    fun seeItem(position: Int) {
        val item = getItem(position)
        // An item that already has seen_at keeps its first read time, but the row is redrawn
        // either way.
        if (item.seen_at == null) {
            // The stamp uses the device's local time and default locale: a four-digit year, month
            // and day, a literal T, then 24-hour time to the second, with no zone.
            item.seen_at = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(Date())
        }
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        return NotificationViewHolder(parent.inflate(R.layout.item_notification))
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(NotificationMixedEntity(NotificacionListItem.NOTIFICATION_ITEM, item)) {
            // adapterPosition is read when the row is tapped, not when it is bound, so the
            // position still matches after items have moved.
            listener(item, holder.adapterPosition)
        }
    }

    companion object {
        private val NOTIFICATION_COMPARATOR = object : DiffUtil.ItemCallback<Notification>() {
            override fun areItemsTheSame(oldItem: Notification, newItem: Notification): Boolean {
                // uid decides whether two entries are the same notification; equality then decides
                // whether the row must be rebound.
                return oldItem.uid == newItem.uid
            }

            override fun areContentsTheSame(oldItem: Notification, newItem: Notification): Boolean {
                return oldItem == newItem
            }
        }
    }
}
