/*
 * Lists PromoCardRepsol entries in a RecyclerView using rx_item_promocard rows. Each row shows the
 * entry's plate in tv_title and passes the entry to the listener when the row's R.id.view
 * container is tapped. The adapter works on the caller's mutable list, so code that changes that
 * list must notify the adapter.
 */
package com.evvotec.presentation.client_benefits.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.PromoCardRepsol
import com.evvotec.util.inflate

class PromocardAdapter(var items:
                     MutableList<PromoCardRepsol>,
                       private val listener: (PromoCardRepsol) -> Unit) : RecyclerView.Adapter<PromocardAdapter.ViewHolder>() {

    /**
     * Empties the list that was passed in and redraws every row.
     */
    fun clear(){
        items.clear()
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: PromoCardRepsol, listener: (PromoCardRepsol) -> Unit) = with(itemView) {
            itemView.findViewById<TextView>(R.id.tv_title)?.text = item.plate

            // The listener is rebound on each bind so recycled rows report their current item. A
            // layout without R.id.view gets no click handling.
            itemView.findViewById<ConstraintLayout>(R.id.view)?.setOnClickListener { listener(item) }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.rx_item_promocard))
    }
}
