package com.evvotec.view.notifications.adapters.viewholder_helpers

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.evvotec.util.Util_Time
import com.evvotec.util.textStyle
import com.evvotec.view.notifications.adapters.data_helpers.NotificacionListItem
import com.evvotec.view.notifications.adapters.data_helpers.PollsMixedEntity

import kotlinx.android.synthetic.main.item_poll.view.*

import java.util.Date

class PollViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: PollsMixedEntity, listener: (NotificacionListItem) -> Unit) = with(itemView) {

        val date = Date()
        tv_time.text = Util_Time.getTimeAgo(date.time)
        tv_name.text = item.entity?.title
        tv_description.text = (item.entity?.message ?: "").textStyle()
        setOnClickListener { listener(item) }
    }

}
