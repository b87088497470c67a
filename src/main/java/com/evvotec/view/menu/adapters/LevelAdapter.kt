/*
 * Feeds Level objects to a RecyclerView, one item_level row each, bound by LevelViewHolder with
 * the click callback. Its mutators change the constructor's list itself and then notify the view;
 * assigning a new list to items does not redraw anything by itself.
 */
package com.evvotec.view.menu.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.Level
import com.evvotec.util.inflate

/**
 * Adapter for the list of levels
 *
 */
class LevelAdapter(var items: MutableList<Level>, val listener: (Level) -> Unit) :
    RecyclerView.Adapter<LevelViewHolder>() {
    // region Public
    fun setItem(position: Int, item: Level) {
        items[position] = item
        notifyItemChanged(position)
    }

    fun addItem(item: Level) {
        // Appends at the end and then redraws all rows, not just the new one.
        items.add(item)
        notifyDataSetChanged()
    }

    fun addItems(newItems: List<Level>) {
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

    override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
        return LevelViewHolder(parent.inflate(R.layout.item_level))
    }
    // endregion
}
