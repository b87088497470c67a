/*
 * Renders delivery methods as rows with a name, a description and a round select button whose
 * background reflects each item's select flag. Tapping either the row or the button reports the
 * item and its position to the listener passed in. The caller decides what selection means and
 * pushes updated copies back through setItem, which redraws only that row, while the bulk helpers
 * change the list and refresh every row.
 */
package com.evvotec.view.delivery_methods.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvotec.R
import com.evvotec.models.DeliveryMethod
import com.evvotec.util.inflate

class DeliveryMethodsAdapter(
    var items: MutableList<DeliveryMethod>,
    private val listenerSelect: (DeliveryMethod, Int) -> Unit
)
    : RecyclerView.Adapter<DeliveryMethodsAdapter.ViewHolder>() {

    override fun getItemCount() = items.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_payment_method))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], position, listenerSelect)
    }

    /**
     * notifyDataSetChanged rebinds every row, even when only one item is appended.
     */
    fun additem(item: DeliveryMethod) {
        items.add(item)
        notifyDataSetChanged()
    }

    fun additems(newItems: MutableList<DeliveryMethod>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun clear(){
        items.clear()
        notifyDataSetChanged()
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The position is captured at bind time, so a click reports the position the row had when
         * it was last bound.
         */
        fun bind(
            item: DeliveryMethod, position: Int, listenerSelect: (DeliveryMethod, Int) -> Unit
        ) = with(itemView) {

            itemView.findViewById<TextView>(R.id.tv_name).text = item.name
            itemView.findViewById<TextView>(R.id.tv_description).text = item.description

            // The background is set in both branches because a recycled holder keeps the drawable
            // from the row it showed before.
            if (item.select) {
                itemView.findViewById<Button>(R.id.btn_select).setBackgroundResource(R.drawable.button_circle_select)
            }else{
                itemView.findViewById<Button>(R.id.btn_select).setBackgroundResource(R.drawable.button_circle)
            }

            setOnClickListener { listenerSelect(item, position) }
            itemView.findViewById<Button>(R.id.btn_select).setOnClickListener { listenerSelect(item, position) }
        }
    }

    /**
     * A null item is ignored. The position must be inside items, or the assignment throws
     * IndexOutOfBoundsException.
     */
    fun setItem(item: DeliveryMethod?, position: Int){
        if(item!=null){
            items[position] = item
            notifyItemChanged(position)
        }
    }

}
