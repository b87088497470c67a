/*
 * Shows a plain list of Section tags and reports each tap to the listener with the row position
 * and its section. A tap stores the position in checkedPosition and rebinds every row. Each row's
 * bold style comes from the section's isSelect flag.
 */
package com.evvotec.presentation.program_promotions.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.models.Section
import kotlinx.android.synthetic.main.item_section_tag.view.*

class SectionsTagAdapter(
    var items: List<Section>,
    val listener: (Int, Section) -> Unit
) : RecyclerView.Adapter<SectionsTagAdapter.ViewHolder>() {

    // Position of the last tapped row, starting at the first row.
    var checkedPosition = 0
    fun clear() {
        // Swaps in an empty list, so getItemCount returns zero until items is reassigned.
        items = ArrayList()
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], listener, checkedPosition)
        // The click handler captures the position at bind time. notifyDataSetChanged then rebinds
        // all rows so that any changed selection is redrawn.
        holder.itemView.setOnClickListener {
            checkedPosition = position
            listener.invoke(position, items[position])
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_section_tag, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            item: Section,
            listener: (Int, Section) -> Unit,
            checked: Int
        ): Any {
            itemView.tvName.typeface =
                if (item.isSelect) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            // Without an image, the icon is hidden and an emoji, if present, is prefixed with a
            // space, so emoji "E" and name "Food" give "E Food".
            if (item.square_image.isNullOrEmpty()) {
                itemView.icon.visibility = View.GONE
                if (item.emoji.isNullOrEmpty()) {
                    itemView.tvName.text = item.name
                } else {
                    itemView.tvName.text = "${item.emoji} ${item.name}"
                }
                // Returns Unit on this branch and the Glide target on the other; the adapter
                // ignores the result.
                return Unit
            } else {
                itemView.tvName.text = item.name
                itemView.icon.visibility = View.VISIBLE
                // A failed image load shows the business logo drawable instead of leaving the icon
                // blank.
                return Glide.with(itemView.icon.context)
                    .load(item.square_image)
                    .centerCrop()
                    .transition(GenericTransitionOptions.with(R.anim.fab_in))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.transparent)
                    .error(R.drawable.logo_business)
                    .into(itemView.icon)
            }
        }
    }

}
