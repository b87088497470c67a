/*
 * Works like Section2Adapter but uses item_section rows, and the listener also receives the row's
 * title view so the caller can run a shared-element transition. Rows are inflated in
 * onCreateViewHolder and filled by ViewHolder.bind from onBindViewHolder. clear swaps in an empty
 * list and redraws every row.
 */
package com.evvotec.view.explore_program.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.models.Section
import kotlinx.android.synthetic.main.item_section.view.*

class SectionAdapter(var items: List<Section>, val listener: (Section, View) -> Unit) : RecyclerView.Adapter<SectionAdapter.ViewHolder>() {

    fun clear() {
        items = ArrayList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items.get(position), listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_section, parent, false))
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Section, listener: (Section, View) -> Unit) = with(itemView) {

            tv_title.text = item.name

            // Glide crops the image to fill img_cover, plays fab_in when it appears, caches it on
            // disk, and shows placeholder_list while loading or on failure.
            Glide.with(img_cover.context)
                    .load(item.image)
                    .centerCrop()
                    .transition(GenericTransitionOptions.with(R.anim.fab_in))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_list)
                    .error(R.drawable.placeholder_list)
                    .into(img_cover)
            // Shared element for the transition to the section screen
            ViewCompat.setTransitionName(tv_title, item.uid)
            // The title view passed here carries item.uid as its transition name, so the shared
            // element is keyed by the section's uid.
            setOnClickListener { listener(item, itemView.tv_title) }
        }
    }
}
