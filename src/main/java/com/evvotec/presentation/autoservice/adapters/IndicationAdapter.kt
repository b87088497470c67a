/*
 * Lists IndicatorItem entries in a RecyclerView, with each row showing a description and an icon
 * resource. Rows are inflated from rx_item_indicator and bound by position. items is a public var,
 * so a caller that replaces it must also notify the adapter before the rows refresh.
 */
package com.evvotec.presentation.autoservice.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.evvotec.R
import com.evvotec.presentation.autoservice.helper.IndicatorItem
import kotlinx.android.synthetic.main.rx_item_indicator.view.*

class IndicationAdapter(
    public var items: List<IndicatorItem>

) : RecyclerView.Adapter<IndicationAdapter.IndicatorViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndicatorViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.rx_item_indicator, parent, false
        )
        return IndicatorViewHolder(view)
    }

    override fun onBindViewHolder(holder: IndicatorViewHolder, position: Int) {
        holder.bin(items[position], position)
    }

    override fun getItemCount(): Int = items.size


    class IndicatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bin(item: IndicatorItem, position: Int) {
            itemView.txt_subtitle.text = item.description
            itemView.im_icon.setImageResource(item.image)
        }
    }
}
