/*
 * Shows adverts as image-only cards in item_section_rectangle and calls listener with the Advert
 * that was tapped. addItems and clear both replace the whole list and redraw every item.
 */
package com.evvotec.view.explore_program.adapters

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
import com.evvotec.models.Advert

class ImageAdapter(var items: List<Advert>, val listener: (Advert) -> Unit) : RecyclerView.Adapter<ImageAdapter.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    /**
     * Despite its name, this replaces the current list instead of appending to it, and keeps the
     * given list as it is.
     */
    fun addItems(adverts: List<Advert>) {
        items = adverts
        notifyDataSetChanged()
    }

    fun clear() {
        items = ArrayList()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Advert, listener: (Advert) -> Unit) = with(itemView) {
            // The layout's title is hidden on every bind, so each advert shows only its image.
            itemView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
            Glide.with(itemView.findViewById<ImageView>(R.id.img_cover).context)
                .load(item.image)
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_list)
                .error(R.drawable.placeholder_list)
                .into( itemView.findViewById<ImageView>(R.id.img_cover))
            // The lambda captures the item from this bind, so a recycled card reports the advert
            // it shows now.
            itemView.setOnClickListener { listener(item) }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_section_rectangle, parent, false))
}
