/*
 * Shows places as cards in a RecyclerView, each with a name, an address, an optional schedule and
 * buttons that pass the place to caller-supplied callbacks. The adapter owns a mutable list: the
 * add and clear methods change it and then redraw every row, and binding reads the entry at the
 * row's position. The `full` flag is read when a holder is created, to set the card width, and
 * again on every bind, to show or hide the schedule and limit text lines.
 */
package com.evvotec.view.places.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.Place
import com.evvotec.util.inflate
import kotlinx.android.synthetic.main.item_places.view.*

class PlaceAdapter(
        var items: MutableList<Place>,
        var full: Boolean = false,
        private val listenerCall: ((place: Place) -> Unit),
        private val listenerGoTo: ((place: Place) -> Unit)
) : RecyclerView.Adapter<PlaceAdapter.ViewHolder>() {

    // The whole list is redrawn, not only the inserted row, so every visible holder is bound
    // again.
    fun additem(item: Place) {
        items.add(item)
        notifyDataSetChanged()
    }

    fun additems(newItems: List<Place>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The current `full` is passed on each bind, so after `full` changes, rebound rows switch
        // schedule visibility even in holders created under the old value.
        holder.bind(items[position], full, listenerCall, listenerGoTo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_places), full)
    }

    class ViewHolder(view: View, full: Boolean = false) : RecyclerView.ViewHolder(view) {

        init {
            if (!full) {
                // In the compact layout each card takes three quarters of the screen width
                try {
                    // If the context is not an Activity the cast throws, the exception is ignored
                    // and the layout keeps its own width.
                    val window = (view.context as Activity).windowManager.defaultDisplay
                    // For example, a 1080 px wide display gives 1080 * 3 / 4 = 810 px cards.
                    view.layoutParams = RecyclerView.LayoutParams(window.width * 3 / 4, RecyclerView.LayoutParams.WRAP_CONTENT)
                } catch (e: Exception) {
                }
            }
        }

        fun bind(item: Place, full: Boolean, listenerCall: (place: Place) -> Unit, listenerGoTo: (place: Place) -> Unit) = with(itemView) {
            tv_name.text = item.name
            tv_address.text = item.address?.capitalize()
            if (!full) {
                tv_address.maxLines = 2
                tv_address.setLines(2)
                tv_name.maxLines = 1
                tv_schedule.visibility = View.GONE
                tv_schedule_title.visibility = View.GONE
            }
            if (!full) {
                tv_schedule.visibility = View.GONE
                tv_schedule_title.visibility = View.GONE
            } else {
                tv_schedule.visibility = View.VISIBLE
                tv_schedule_title.visibility = View.VISIBLE
            }
            tv_schedule.text = item.scheduleText
            // Only an exactly empty `tel` hides the call button; a null `tel` still shows it.
            if (item.tel == "") {
                btn_call.visibility = View.GONE
                separator_line.visibility = View.GONE
            } else {
                btn_call.visibility = View.VISIBLE
                separator_line.visibility = View.VISIBLE
                // The call listener is set only here, so a recycled holder whose new place has no
                // number keeps the old listener behind a hidden button.
                btn_call.setOnClickListener { listenerCall.invoke(item) }
            }
            btn_go_to.setOnClickListener { listenerGoTo.invoke(item) }
        }
    }
}
