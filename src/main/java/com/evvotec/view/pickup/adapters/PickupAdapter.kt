/*
 * Backs the pickup timetable list. It binds each Interval to a row showing its hours and reports
 * taps through a callback with the item and its position. The add, clear and setItem methods
 * change the shared list and then refresh the view.
 */
package com.evvotec.view.pickup.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.Interval
import com.evvotec.util.hourFormat
import com.evvotec.util.inflate
import kotlinx.android.synthetic.main.item_pickup.view.*

class PickupAdapter(

        var items: MutableList<Interval>,

        var full: Boolean = false,

        private val listenerSelect: (Interval, Int) -> Unit
) :
        RecyclerView.Adapter<PickupAdapter.ViewHolder>() {

    fun additem(item: Interval) {
        items.add(item)
        notifyDataSetChanged()
    }

    fun additems(newItems: List<Interval>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    // A null item is ignored, and a position outside the list throws. Only the changed row is
    // redrawn.
    fun setItem(item: Interval?, position: Int) {
        item ?: return
        items[position] = item
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position], position, listenerSelect)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(parent.inflate(R.layout.item_pickup))

    /**
     * Esta clase es la encargada de cargar la información de los intervalos en el
     * item que sera renderizado en la lista de horarios de recojo.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: Interval, position: Int, listenerSelect: (Interval, Int) -> Unit) = with(itemView) {
            // A null start or end prints as "null", because the safe call yields null inside the
            // template.
            tv_hour.text = "${item.starts?.hourFormat()} a ${item.ends?.hourFormat()}"

            // Selected intervals get the dashed-line background, and the rest get plain white.
            if (!item.select) ll_content.setBackgroundResource(R.color.white)
            else ll_content.setBackgroundResource(R.drawable.background_dash_line)

            // The position is captured at bind time, so it stays current only until the list
            // changes and the row is rebound.
            setOnClickListener { listenerSelect(item, position) }
        }
    }
}
