package com.evvotec.view.notifications.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.evvotec.R
import com.evvotec.view.notifications.adapters.data_helpers.NotificacionListItem
import com.evvotec.view.notifications.adapters.data_helpers.NotificacionListItem.Companion.NOTIFICATION_ITEM
import com.evvotec.view.notifications.adapters.data_helpers.NotificacionListItem.Companion.POLL_ITEM
import com.evvotec.view.notifications.adapters.data_helpers.NotificationMixedEntity
import com.evvotec.view.notifications.adapters.data_helpers.PollsMixedEntity
import com.evvotec.view.notifications.adapters.viewholder_helpers.NotificationViewHolder
import com.evvotec.view.notifications.adapters.viewholder_helpers.PollViewHolder

class NotificationMixedAdapter(
    var items: MutableList<NotificacionListItem>,
    val listener: (NotificacionListItem) -> Unit):
        RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    fun add(notificacionItem: NotificacionListItem){
        items.add(notificacionItem)
        notifyItemInserted(items.size - 1)
    }

    fun addFirst(notificacionItem: NotificacionListItem){
        items.add(0,notificacionItem)
        notifyItemInserted(0)
    }

    fun update(item: NotificacionListItem){
        // Different fallbacks so that entries without a uid never match each other
        val index = items.indexOfFirst { (it as? NotificationMixedEntity)?.entity?.uid ?: "-" ==
                (item as NotificationMixedEntity).entity?.uid ?: "" }
        if (index < 0) return

        items[index] = item
        notifyItemChanged(index)
    }

    fun clear(){
        items = ArrayList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        val inflater = LayoutInflater.from(parent.context)
        when (viewType) {
            NOTIFICATION_ITEM -> viewHolder =
                NotificationViewHolder(inflater.inflate(R.layout.item_notification, parent, false))
            POLL_ITEM -> viewHolder =
                PollViewHolder(inflater.inflate(R.layout.item_poll, parent, false))
        }

        return viewHolder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            NOTIFICATION_ITEM -> (holder as NotificationViewHolder).bind(items[position] as NotificationMixedEntity,listener)
            POLL_ITEM -> (holder as PollViewHolder).bind(items[position] as PollsMixedEntity,listener)
        }
    }


}
