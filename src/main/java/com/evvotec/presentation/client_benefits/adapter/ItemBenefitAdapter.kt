/*
 * Shows ExternalProgram entries in a RecyclerView, one rx_item_benefit row each, and passes an
 * entry to the listener when its cover image is tapped. The adapter reads the caller's mutable
 * items list directly, so code that changes the list must notify the adapter. onCreateViewHolder
 * inflates a row, and onBindViewHolder hands the item and listener to ViewHolder.bind, which fills
 * the views.
 */
package com.evvotec.presentation.client_benefits.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.models.ExternalProgram
import com.evvotec.util.inflate

class ItemBenefitAdapter(var items:
                      MutableList<ExternalProgram>,
                         private val listener: (ExternalProgram) -> Unit) : RecyclerView.Adapter<ItemBenefitAdapter.ViewHolder>() {

    /**
     * Calls notifyDataSetChanged so that every row is redrawn after the list is emptied.
     */
    fun clear(){
        items.clear()
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up by id with null checks, so a layout without img_cover or tv_name
         * skips that part rather than crashing.
         */
        fun bind(item: ExternalProgram, listener: (ExternalProgram) -> Unit) = with(itemView) {
            if (itemView.findViewById<ImageView>(R.id.img_cover) != null)
            // Glide loads item.image center-cropped, animates it with R.anim.fab_in, caches it on
            // disk with DiskCacheStrategy.ALL, and shows the placeholder while loading and on
            // failure.
            Glide.with(itemView.findViewById<ImageView>(R.id.img_cover).context).load(item.image)
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(itemView.findViewById<ImageView>(R.id.img_cover))

            itemView.findViewById<TextView>(R.id.tv_name)?.text = item.name

            // The click listener is set again on every bind, so a recycled holder reports its
            // current item.
            itemView.findViewById<ImageView>(R.id.img_cover)?.setOnClickListener { listener(item) }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.rx_item_benefit))
    }
}
