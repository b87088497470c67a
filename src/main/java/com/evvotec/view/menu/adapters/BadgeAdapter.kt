/*
 * Keeps a list of Badge objects for a RecyclerView and turns each into an item_badge row bound by
 * BadgeViewHolder with the click callback. The list given to the constructor is edited in place,
 * so changes should go through these methods, which notify the view.
 */
package com.evvotec.view.menu.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.Badge
import com.evvotec.util.inflate

/**
 * Adapter for the list of badges
 *
 */
class BadgeAdapter(var items: MutableList<Badge>, val listener: (Badge) -> Unit) :
    RecyclerView.Adapter<BadgeViewHolder>() {
    // region Public
    fun setItem(position: Int, item: Badge) {
        // A position outside 0 until items.size throws; otherwise only that row is rebound.
        items[position] = item
        notifyItemChanged(position)
    }

    fun addItem(item: Badge) {
        items.add(item)
        notifyDataSetChanged()
    }

    fun addItems(newItems: List<Badge>) {
        this.items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }
    // endregion
    // region Override
    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(holder: BadgeViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BadgeViewHolder {
        return BadgeViewHolder(parent.inflate(R.layout.item_badge))
    }
    // endregion
}
