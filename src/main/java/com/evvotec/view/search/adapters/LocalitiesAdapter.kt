/*
 * Shows a mutable list of Locality_DTO entries as item_search rows and passes the tapped entry to
 * the listener lambda given at construction. Each row shows the entry's name with its first letter
 * upper-cased, or empty text when the name is null.
 */
package com.evvotec.view.search.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.Locality_DTO
import com.evvotec.util.inflate

class LocalitiesAdapter(var items: MutableList<Locality_DTO>, private val listener: (Locality_DTO) -> Unit) : RecyclerView.Adapter<LocalitiesAdapter.ViewHolder>() {

    /**
     * Clears the same list object that was passed in, so the caller's list is emptied too, then
     * redraws every row.
     */
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_search))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The click listener is replaced on each bind, so a recycled row reports the entry it now
         * shows.
         */
        fun bind(item: Locality_DTO, listener: (Locality_DTO) -> Unit) = with(itemView) {
            findViewById<TextView>(R.id.tv_search).text = item.name?.capitalize()
            setOnClickListener { listener(item) }
        }
    }
}
