/*
 * Shows each string of a mutable list as a chip; tapping its close button removes that string from
 * the list itself, redraws all rows and passes the shortened list to the listener.
 */
package com.evvotec.presentation.places.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.util.inflate

class FilterChipAdapter(var chips: MutableList<String>) : RecyclerView.Adapter<FilterChipAdapter.ViewHolder>() {

    /**
     * Null until setOnItemClickListener runs; removals still happen then, and only the callback is
     * skipped.
     */
    private var onItemClickListener: ((List<String>) -> Unit)? = null

    override fun getItemCount() = chips.size

    fun setOnItemClickListener(listener: (List<String>) -> Unit) {
        onItemClickListener = listener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(chips[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.rx_item_filter_chip))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(filter: String, position: Int) {
            itemView.findViewById<AppCompatTextView>(R.id.chipTextview).text = filter
            itemView.findViewById<RelativeLayout>(R.id.closeImagebutton).setOnClickListener {
                // Position is read at click time instead of using the bound one, since each
                // removal shifts later rows; NO_POSITION means the holder has no current position,
                // so the click is ignored.
                val pos = adapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                chips.removeAt(pos)
                notifyDataSetChanged()
                onItemClickListener?.invoke(chips)
            }
        }
    }
}
