/*
 * Binds one level row: the name, a points range and a Glide image, plus a click that passes the
 * level back.
 */
package com.evvotec.view.menu.adapters

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.models.Level
import kotlinx.android.synthetic.main.item_level.view.*

class LevelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @SuppressLint("SetTextI18n")
    fun bind(
        item: Level,
        listener: (Level) -> Unit
    ) = with(itemView) {
        // A null title shows as "--".
        tv_level_name.text = item.title ?: "--"
        // A max_points of 0 drops the range part, so points 120 with max 0 shows "120", and with
        // max 500 shows "120 - 500".
        tv_level_points.text = item.points.toString() + if (item.max_points == 0) "" else " - ${item.max_points}"
        Glide.with(img.context)
            .load(item.image)
            .centerCrop()
            .transition(GenericTransitionOptions.with(R.anim.fab_in))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.placeholder_list)
            .error(R.drawable.placeholder_list)
            .into(img)
        setOnClickListener { listener(item) }
    }
}
