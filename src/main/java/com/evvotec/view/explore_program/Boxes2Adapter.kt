/*
 * Shows a list of Box items as rectangular cards, each with a title and a cover image loaded by
 * Glide, and passes a tapped card's Box to the caller's listener. The adapter holds the list.
 * addItems and clear swap the whole list and redraw every row, while each ViewHolder binds one Box
 * at a time.
 */
package com.evvotec.view.explore_program

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.models.Box

class Boxes2Adapter(var items: List<Box>,
                     val listener: (Box) -> Unit) : RecyclerView.Adapter<Boxes2Adapter.ViewHolder>() {

    /**
     * Replaces the current list instead of appending to it, so passing three boxes after five
     * leaves three rows.
     */
    fun addItems(boxes: List<Box>) {
        items = boxes
        notifyDataSetChanged()
    }

    fun clear() {
        items = ArrayList()
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position],listener)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_section_rectangle, parent, false))
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Box, listener: (Box) -> Unit) = with(itemView) {
            findViewById<TextView>(R.id.tv_title).text = item.title
            Glide.with(findViewById<ImageView>(R.id.img_cover).context)
                    .load(item.image)
                    .centerCrop()
                    .transition(GenericTransitionOptions.with(R.anim.fab_in))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_list)
                    .error(R.drawable.placeholder_list)
                    .into(findViewById<ImageView>(R.id.img_cover))
            // Set again on every bind so that a recycled row reports the Box it shows now, not the
            // one it showed before.
            itemView.setOnClickListener { listener(item) }
        }
    }

}
