/*
 * Shows a RecyclerView list of SelectedDay rows, each with a name and a circular button whose
 * background follows the day's select flag. The adapter edits the list it was given in place and
 * then refreshes the view. A tap on a row, or on its button, passes the day and its bound position
 * to the listener.
 */
package com.evvotec.view.subscriptions.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.SelectedDay
import com.evvotec.util.inflate

class DayAdapter(var items : MutableList<SelectedDay>, private val listenerSelect : (selectedDay: SelectedDay, index:Int) -> Unit): RecyclerView.Adapter<DayAdapter.ViewHolder>()  {

    /** Functions **/

    //UI
    fun additem(item: SelectedDay) {
        this.items.add(item)
        notifyDataSetChanged()
    }

    fun additems(newItems: List<SelectedDay>) {
        this.items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun clear(){
        this.items.clear()
        notifyDataSetChanged()
    }

    fun setItem(item: SelectedDay?,index:Int){
        // A null item is ignored. A non-null item replaces the entry at index, which must lie from
        // 0 to size minus one, and only that row is redrawn.
        if(item != null) {
            this.items[index] = item
            notifyItemChanged(index)
        }
    }

    /** Overrides functions **/
    override fun getItemCount(): Int = this.items.size

    override fun onBindViewHolder(holder: DayAdapter.ViewHolder, position: Int) {
        val item = this.items[position]
        // The listener later receives the position the row had at bind time, and that value stays
        // until the row is bound again.
        holder.bind(item, position, listenerSelect)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayAdapter.ViewHolder {
        return DayAdapter.ViewHolder(parent.inflate(R.layout.item_select_item))
    }
    /** Class Inside - View Holder **/

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)  {
        /** Functions inside ViewHolder **/

        fun bind(item : SelectedDay, position: Int, listenerSelect: (SelectedDay, Int) -> Unit ){
            with(itemView) {
                itemView.findViewById<TextView>(R.id.tv_name).text = item.name
                // Both branches set the background, because a recycled holder may still show the
                // previous day's state.
                if(item.select){
                    itemView.findViewById<Button>(R.id.btn_select).setBackgroundResource(R.drawable.button_circle_select)
                }else{
                    itemView.findViewById<Button>(R.id.btn_select).setBackgroundResource(R.drawable.button_circle)
                }
                // The row and its button both call the listener with the same day and position.
                setOnClickListener {listenerSelect(item,position)}
                itemView.findViewById<Button>(R.id.btn_select).setOnClickListener {listenerSelect(item,position)}
            }
        }

    }
}
