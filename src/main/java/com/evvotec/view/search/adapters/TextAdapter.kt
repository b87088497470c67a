/*
 * Shows a list of plain strings as item_search rows and calls the listener with the tapped string.
 * Each bind sets the row's text and replaces its click listener, so a recycled row reports the
 * string it now shows.
 */
package com.evvotec.view.search.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.util.inflate

class TextAdapter(var items: List<String>, val listener: (String) -> Unit) : RecyclerView.Adapter<TextAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(parent.inflate(R.layout.item_search))

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: String, listener: (String) -> Unit) = with(itemView) {
            findViewById<TextView>(R.id.tv_search).text = item
            setOnClickListener { listener(item) }
        }
    }
}
