/*
 * Lists places so one can be picked, showing each place's name and address next to a circle button
 * whose background follows the place's `select` flag. A tap on the row or on the button passes the
 * place and its bound position to the supplied callback. This adapter never changes `select`
 * itself; `setItem` replaces an entry and redraws only that row.
 */
package com.evvotec.view.places.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.Place
import com.evvotec.util.inflate
import kotlinx.android.synthetic.main.item_select_place.view.*

class PlaceChooseAdapter(
        var items: MutableList<Place>,
        var full: Boolean = false,
        private val listenerSelect: ((place: Place, position: Int) -> Unit)
) : RecyclerView.Adapter<PlaceChooseAdapter.ViewHolder>() {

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

    fun setItem(item: Place?, position: Int) {
        item?.let {
            // A null item is ignored, and a position outside the list throws from the list's index
            // set.
            items[position] = item
            notifyItemChanged(position)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], position, listenerSelect)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_select_place))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: Place, position: Int, listenerSelect: (place: Place, position: Int) -> Unit) = with(itemView) {
            tv_name.text = item.name
            tv_address.text = item.address
            if (item.select) {
                btn_select.setBackgroundResource(R.drawable.button_circle_select)
            } else {
                btn_select.setBackgroundResource(R.drawable.button_circle)
            }
            // The position is the one captured at bind time, which stays current because each list
            // change here rebinds the affected rows.
            setOnClickListener { listenerSelect.invoke(item, position) }
            btn_select.setOnClickListener { listenerSelect.invoke(item, position) }
        }
    }
}
