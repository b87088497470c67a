/*
 * Binds a mutable list of Redemption records to item_redemption rows, each showing the place
 * address, the amount prefixed with "S/" and a relative time built from created_at. The adapter
 * holds the same list object it was given, so changes made through it are seen by anyone else
 * holding that list. Every add or clear calls notifyDataSetChanged, which redraws all rows instead
 * of only the changed ones.
 */
package com.evvotec.view.redemptions.adapters

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.Redemption
import com.evvotec.util.Util_Time
import com.evvotec.util.inflate
import java.text.SimpleDateFormat
import java.util.Locale

class RedemptionsAdapter(var items: MutableList<Redemption>) : RecyclerView.Adapter<RedemptionsAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_redemption))
    }

    override fun getItemCount(): Int = items.size

    fun additem(item: Redemption) {
        items.add(item)
        notifyDataSetChanged()
    }

    fun additems(newItems: List<Redemption>) {
        this.items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        @SuppressLint("SimpleDateFormat", "SetTextI18n")
        fun bind(item: Redemption) {
            // Shows "--" when there is no place or the place has no address.
            itemView.findViewById<TextView>(R.id.tv_name).text = item.place?.address ?: "--"
            itemView.findViewById<TextView>(R.id.tv_save).text = "S/" + item.amount
            itemView.findViewById<TextView>(R.id.tv_date).text = ""
            item.created_at?.let {
                try {
                    val fecha_inicio = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                    // substring throws for values shorter than 19 characters, and the catch below
                    // absorbs that. The date and time are parsed, so the time ago is measured from
                    // the moment of the redemption.
                    val date = fecha_inicio.parse(it.substring(0, 19))
                    itemView.findViewById<TextView>(R.id.tv_date).text = Util_Time.getTimeAgo(date!!.time)
                } catch (ep: Exception) {
                    // An unparseable date leaves the field empty
                }
            }
        }
    }
}
