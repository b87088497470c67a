package com.evvotec.view.notifications.adapters.viewholder_helpers

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.models.Notification
import com.evvotec.util.Util_Time
import com.evvotec.view.notifications.adapters.data_helpers.NotificacionListItem
import com.evvotec.view.notifications.adapters.data_helpers.NotificationMixedEntity

import kotlinx.android.synthetic.main.item_notification.view.*

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view){

    fun bind(item: NotificationMixedEntity, listener: (NotificacionListItem) -> Unit) = with(itemView) {

        val myFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        val date: Date?
        try {
            date = item.entity?.created_at?.let { myFormat.parse(it.take(19)) }
            tv_time.text = if (date != null) Util_Time.getTimeAgo(date.time) else ""
        } catch (e: ParseException) {
            tv_time.text = ""
        }

        if (item.entity?.`object`?.type == Notification.SIMPLE) {
            Glide.with(img_cover.context)
                .load(item.entity?.`object`?.image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .placeholder(R.drawable.placeholder_list)
                .error(R.drawable.placeholder_list)
                .into(img_cover)

            tv_pin.text = item.entity?.`object`?.pin?.name ?: ""
            tv_title.text = item.entity?.`object`?.title ?: ""
            tv_description.text = item.entity?.`object`?.message ?: ""

        } else if (item.entity?.`object`?.type == Notification.PROMOTION) {
            Glide.with(img_cover.context)
                .load(item.entity?.`object`?.image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .placeholder(R.drawable.placeholder_list)
                .error(R.drawable.placeholder_list)
                .into(img_cover)

            tv_pin.text = item.entity?.`object`?.pin?.name ?: ""
            tv_title.text = item.entity?.`object`?.title ?: ""
            tv_description.text = ""

        }else if (item.entity?.`object`?.type == Notification.POLL) {
            Glide.with(img_cover.context)
                .load(item.entity?.`object`?.poll?.image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .placeholder(R.drawable.placeholder_list)
                .error(R.drawable.placeholder_list)
                .into(img_cover)

            tv_pin.text = "ENCUESTA"
            tv_title.text = item.entity?.`object`?.title
            tv_description.text = item.entity?.`object`?.message
        } else if (item.entity?.`object`?.type == Notification.VIDEO) {
            val url = "https://img.youtube.com/vi/${item.entity?.`object`?.video_id}/0.jpg"

            Glide.with(img_cover.context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .placeholder(R.drawable.placeholder_list)
                .error(R.drawable.placeholder_list)
                .into(img_cover)

            tv_pin.text = ""
            tv_title.text = item.entity?.`object`?.title ?: ""
            tv_description.text = item.entity?.`object`?.message ?: ""
        }
        if (item.entity?.seen_at == null){
            tv_read.visibility = View.VISIBLE

        } else {
            tv_read.visibility = View.GONE
        }
        setOnClickListener { listener(item) }
    }
}
