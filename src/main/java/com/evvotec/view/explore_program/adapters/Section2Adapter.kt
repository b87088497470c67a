/*
 * Shows a list of Section items as rectangular cards with a cover image and title, and reports a
 * tapped card's Section to the listener. RecyclerView inflates each row in onCreateViewHolder.
 * onBindViewHolder then passes the item at that position and the listener to ViewHolder.bind,
 * which fills the row and attaches the click. clear swaps in an empty list and redraws every row.
 */
package com.evvotec.view.explore_program.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.models.Section
import kotlinx.android.synthetic.main.item_section_rectangle.view.*

class Section2Adapter(var items: List<Section>, val listener: (Section) -> Unit) :
    RecyclerView.Adapter<Section2Adapter.ViewHolder>() {

    fun clear() {
        // A new empty list is assigned because items is a read-only List, so the caller's list
        // object is left as it was.
        items = ArrayList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items.get(position), listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Section2Adapter.ViewHolder {
        return Section2Adapter.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_section_rectangle, parent, false),
        )
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Section, listener: (Section) -> Unit) = with(itemView) {
            tv_title.text = item.name

            // The title is always hidden for this client, otherwise only when the image comes from the menu
            if (BuildConfig.CLIENT_ID != "MIBANCO") {
                // Both checks read build constants, so every row gets the same result and the
                // title is never set back to visible.
                if (BuildConfig.IMAGE_FROM_MENU) {
                    tv_title.visibility = View.GONE
                }
            } else {
                tv_title.visibility = View.GONE
            }

            Glide.with(img_cover.context).load(item.image).centerCrop()
                .transition(
                    GenericTransitionOptions.with(
                        R.anim.fab_in
                    )
                )
                .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.placeholder_list)
                .error(R.drawable.placeholder_list).into(img_cover)
            setOnClickListener { listener(item) }
        }


    }
}
