/*
 * Shows a fixed list of menu entries, each drawn as enabled or disabled from its mutable state
 * flag, with taps routed to one of two caller-set callbacks. setItemAutoservice flips the first
 * entry's state and asks RecyclerView to rebind only that row. Enabled rows call the item
 * listener. Disabled AUTOSERVICE rows call the disabled listener. Taps before a listener is set do
 * nothing.
 */
package com.evvotec.presentation.home.adapters

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.Place
import com.evvotec.presentation.home.helper.ItemMenu
import com.evvotec.presentation.home.helper.ItemType
import com.evvotec.util.inflate
import kotlinx.android.synthetic.main.rx_item_menu.view.*

class ItemMenuAdapter(val items: List<ItemMenu>) : RecyclerView.Adapter<ItemMenuAdapter.ViewHolder>() {
    // Called with the tapped entry when its state is true.
    private var onItemClickListener: ((ItemMenu) -> Unit)? = null
    // Called only for a disabled entry whose type is AUTOSERVICE.
    private var onAutoserviceDisableClickListener: ((ItemMenu) -> Unit)? = null

    override fun getItemCount(): Int = items.size

    // Needs a non-empty list and changes items[0] in place: passing a place sets state to true,
    // while the default null sets it to false; notifyItemChanged(0, item) then rebinds just that
    // row.
    fun setItemAutoservice(place: Place? = null) {
        val item = items[0]
        item.state = place != null

        notifyItemChanged(0, item)
    }

    fun setOnAutoserviceDisableClickListener(listener: ((ItemMenu) -> Unit)) {
        onAutoserviceDisableClickListener = listener
    }

    fun setOnItemClickListener(listener: ((ItemMenu) -> Unit)) {
        onItemClickListener = listener
    }

    override fun onBindViewHolder(holder: ItemMenuAdapter.ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemMenuAdapter.ViewHolder {
        return ViewHolder(parent.inflate(R.layout.rx_item_menu))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("NewApi")
        fun bind(item: ItemMenu) = with(itemView) {
            iconImageView?.setBackgroundDrawable(ContextCompat.getDrawable(context, item.resource))
            descriptionTextView?.apply {
                text = item.name
            }

            // The state flag picks both the colours and which callback a tap reaches.
            if (item.state) {
                content
                    .background = ContextCompat.getDrawable(context, R.color.white)
                iconImageView
                    .backgroundTintList = ContextCompat.getColorStateList(context, R.color.primary)
                
                setOnClickListener {
                    onItemClickListener?.invoke(item)
                }
            } else {
                content
                    .background = ContextCompat.getDrawable(context, R.color.disabled_transaparent)
                iconImageView
                    .backgroundTintList = ContextCompat.getColorStateList(context, R.color.grey_light_color)

                // Other disabled types get no new tap handler here.
                if (item.type == ItemType.AUTOSERVICE) {
                    setOnClickListener {
                        onAutoserviceDisableClickListener?.invoke(item)
                    }
                }
            }
        }
    }
}
