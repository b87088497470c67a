/*
 * Keeps the list of Service items for a RecyclerView, creating rows from the shared item_badge
 * layout and binding them through ServiceViewHolder with the click callback. The constructor list
 * is kept and changed in place, not copied.
 */
package com.evvotec.view.menu.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.Service
import com.evvotec.util.inflate

/**
 * Adapter for the list of services
 *
 */
class ServicesAdapter(var items: MutableList<Service>, val listener: (Service) -> Unit) :
    RecyclerView.Adapter<ServiceViewHolder>() {
    // region Public
    fun setItem(position: Int, item: Service) {
        // An index outside 0 until items.size throws; a valid one rebinds just that row.
        items[position] = item
        notifyItemChanged(position)
    }

    fun addItem(item: Service) {
        items.add(item)
        notifyDataSetChanged()
    }

    fun addItems(newItems: List<Service>) {
        this.items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        // After clear, getItemCount returns 0 and all rows are removed.
        notifyDataSetChanged()
    }
    // endregion
    // region Override
    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        return ServiceViewHolder(parent.inflate(R.layout.item_badge))
    }
    // endregion
}
