/*
 * Backs a RecyclerView list of payment methods, one item_payment_method row per entry in the
 * shared items list. Each row shows the name and description, and the state of its round select
 * button follows item.select. Taps report the item and its position through listenerSelect; the
 * caller updates the list through the add, set and clear helpers, which also notify the view.
 */
package com.evvotec.view.payment_method.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.PaymentMethod
import com.evvotec.util.inflate

/**
 * items is a public var, so code that changes it directly must also call a notify method itself.
 */
class PaymentMethodAdapter(
    var items: MutableList<PaymentMethod>,
    private val listenerSelect: (PaymentMethod, Int) -> Unit
) : RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent.inflate(R.layout.item_payment_method))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], position, listenerSelect)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(
            item: PaymentMethod,
            position: Int,
            listenerSelect: (PaymentMethod, Int) -> Unit
        ) {
            with(itemView){
                findViewById<TextView>(R.id.tv_name).text = item.name
                findViewById<TextView>(R.id.tv_description).text = item.description
                // Both background branches are set explicitly because recycled rows keep the
                // drawable of whatever item they showed before.
                if(item.select){
                    findViewById<Button>(R.id.btn_select).setBackgroundResource(R.drawable.button_circle_select)
                }else{
                    findViewById<Button>(R.id.btn_select).setBackgroundResource(R.drawable.button_circle)
                }

                // The whole row and its button both report the same selection. The position is
                // captured at bind time, so it goes stale if items shift without a rebind.
                setOnClickListener{ listenerSelect(item, position) }
                findViewById<Button>(R.id.btn_select).setOnClickListener { listenerSelect(item, position) }
            }
        }

    }

    fun additem(item: PaymentMethod){
        items.add(item)
        notifyDataSetChanged()
    }

    fun additems(newItems: List<PaymentMethod>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * A null item is ignored. position must be inside items, and only that row is redrawn, for
     * example when its select flag has been toggled.
     */
    fun setItem(item: PaymentMethod?, position: Int) {
        item?.let {
            items[position] = it
            notifyItemChanged(position)
        }
    }

    /**
     * A full notifyDataSetChanged is used here because every row is removed at once.
     */
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }


}
