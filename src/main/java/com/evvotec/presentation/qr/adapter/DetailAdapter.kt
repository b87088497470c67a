/*
 * Shows a list of label and value string pairs in a RecyclerView, one row per pair, all rows using
 * the same item layout; each row's holder puts the pair's first string in the header text view and
 * its second string in the description text view.
 */
package com.evvotec.presentation.qr.adapter

import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.evvotec.R
import com.evvotec.util.inflate

class DetailAdapter(var list: List<Pair<String, String>>) :
    RecyclerView.Adapter<DetailAdapter.ViewHolder>() {

    /**
     * The count is read from the current list, so assigning a new list changes the row count the
     * next time the adapter is queried.
     */
    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder) {
            bind(list[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent.inflate(R.layout.rx_item_detail_payment))

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(pair: Pair<String, String>) {
            // Both views are looked up again on every bind because the holder keeps no view
            // references.
            itemView.findViewById<AppCompatTextView>(R.id.headerTextview).text = pair.first
            itemView.findViewById<AppCompatTextView>(R.id.descriptionTextView).text = pair.second
        }
    }
}
