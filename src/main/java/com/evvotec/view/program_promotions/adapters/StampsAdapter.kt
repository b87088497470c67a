/*
 * Draws one stamp per Boolean in the caller's list: true shows the filled stamp drawable and false
 * the empty one. The list helpers change that shared list and refresh every row, and getItemCount
 * follows its size.
 */
package com.evvotec.view.program_promotions.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.util.inflate
import kotlinx.android.synthetic.main.item_stamp.view.*

class StampsAdapter(var items: MutableList<Boolean>) : RecyclerView.Adapter<StampsAdapter.ViewHolder>() {
    fun addItem(item: Boolean) {
        this.items.add(item)
        this.notifyDataSetChanged()
    }

    fun addItems(newItems: List<Boolean>) {
        this.items.addAll(newItems)
        this.notifyDataSetChanged()
    }

    fun clear() {
        this.items.clear()
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(this.items.get(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_stamp))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both branches assign the background, so a recycled stamp never keeps the previous item's
         * filled or empty state.
         */
        fun bind(item: Boolean) = with(itemView) {
            if (item) {
                itemView.stamp.background = itemView.context.resources.getDrawable(R.drawable.stamp)
            } else {
                itemView.stamp.background = itemView.context.resources.getDrawable(R.drawable.stamp_empty)
            }
        }
    }
}
