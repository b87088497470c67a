/*
 * Shows a RecyclerView list of IntervalSubscription rows, each with an hour range and a background
 * that marks the selected one. The adapter edits the caller's list in place. It refreshes every
 * row after an add or a clear, and only one row after setItem. A tap on a row passes the interval
 * and its bound position to the listener.
 */
package com.evvotec.view.subscriptions.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.IntervalSubscription
import com.evvotec.util.hourFormat
import com.evvotec.util.inflate

class IntervalAdapter(var items : MutableList<IntervalSubscription>, private val listenerSelect : (interval: IntervalSubscription, index:Int) -> Unit): RecyclerView.Adapter<IntervalAdapter.ViewHolder>()  {

    /** Functions **/

    //UI
    fun additem(item: IntervalSubscription) {
        this.items.add(item)
        notifyDataSetChanged()
    }

    fun additems(newItems: List<IntervalSubscription>) {
        this.items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun clear(){
        this.items.clear()
        notifyDataSetChanged()
    }

    fun setItem(item: IntervalSubscription?,index:Int){
        // A null item changes nothing. Otherwise the index must be within 0 until size for the
        // list's set to succeed.
        if(item != null) {
            this.items[index] = item
            notifyItemChanged(index)
        }
    }

    /** Overrides functions **/
    override fun getItemCount(): Int = this.items.size

    override fun onBindViewHolder(holder: IntervalAdapter.ViewHolder, position: Int) {
        val item = this.items[position]
        holder.bind(item, position, listenerSelect)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntervalAdapter.ViewHolder {
        return IntervalAdapter.ViewHolder(parent.inflate(R.layout.item_pickup))
    }
    /** Class Inside - View Holder **/

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)  {
        /** Functions inside ViewHolder **/

        fun bind(item : IntervalSubscription, position: Int, listenerSelect: (IntervalSubscription, Int) -> Unit ){
            with(itemView) {
                // Each end goes through hourFormat. A null start or end prints as the text null,
                // so a missing end gives "<start> a null".
                itemView.findViewById<TextView>(R.id.tv_hour).text = "${item.starts?.hourFormat()} a ${item.ends?.hourFormat() }"
                if(item.select){
                    // Both branches set a background so a recycled row never keeps the previous
                    // interval's highlight. Unselected rows use plain white.
                    itemView.findViewById<LinearLayout>(R.id.ll_content).setBackgroundResource(R.drawable.background_dash_line)
                }else{
                    itemView.findViewById<LinearLayout>(R.id.ll_content).setBackgroundResource(R.color.white)
                }
                // Only the whole row is clickable here, unlike the day list, which also wires its
                // button.
                setOnClickListener {listenerSelect(item,position)}
            }
        }

    }
}
