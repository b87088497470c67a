/*
 * Feeds a RecyclerView with filter entries. Items of type "seccion" are drawn as uppercase grey
 * headers with no check mark, and every other item is drawn as a light row whose check icon
 * follows isSelect. Each bound row stores its item in the view tag, and the holder's click
 * listener reads that tag back and hands the item to the callback given to the adapter. Callers
 * change the list through add, remove, selectItem or setItems, which mutate or replace the backing
 * list and notify the adapter so the rows rebind.
 */
package com.evvotec.view.filters.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvotec.R
import com.evvotec.base.OnSuccessClickObject
import com.evvotec.models.ItemFilter_DTO
import com.evvotec.util.Util_Fonts

/**
 * The adapter keeps a reference to the caller's list rather than a copy, so outside changes to it
 * show on the next rebind; it is a var so setItems can swap in a new list.
 */
class ItemFilterAdapter(private var items_dto: ArrayList<ItemFilter_DTO>, private val onClickOptionItemSelect: OnSuccessClickObject<ItemFilter_DTO>) : androidx.recyclerview.widget.RecyclerView.Adapter<ItemFilterAdapter.ViewHolder>() {
    /**
     * Later items shift down by one; for example, inserting at 2 in a five-item list gives six
     * items, and the old index 2 moves to 3.
     */
    fun add(item: ItemFilter_DTO, position: Int) {
        items_dto.add(position, item)

        this.notifyItemInserted(position)
    }

    override fun getItemCount(): Int {
        return items_dto.size
    }

    fun remove(item: ItemFilter_DTO?) {
        // The position comes from indexOf, so the first element equal to item is removed, and that
        // same index is reported to the view.
        val position = items_dto.indexOf(item)

        items_dto.removeAt(position)

        this.notifyItemRemoved(position)
    }

    fun selectItem(item: ItemFilter_DTO) {
        // A match needs both uid and type to agree, so entries that share a uid under different
        // types stay distinct, and only the first match is replaced.
        for (i in 0 until items_dto.size) {
            if (item.uid == items_dto.get(i).uid && item.type == items_dto.get(i).type) {
                items_dto.set(i, item)

                break
            }
        }
        // The whole list is refreshed whether or not a match was found.
        this.notifyDataSetChanged()
    }

    fun setItems(items: ArrayList<ItemFilter_DTO>) {
        this.items_dto = items

        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = items_dto[position]

        viewHolder.name.text = item.name

        // Every style property is set in both branches because views are recycled; otherwise a
        // header view reused for a normal item would keep its caps, colors and hidden check.
        if (item.type == "seccion") {
            viewHolder.name.typeface = Util_Fonts.setFontSemiBold(viewHolder.name.context)

            viewHolder.name.isAllCaps = true

            viewHolder.layout.setBackgroundColor(Color.parseColor("#d4d4d4"))

            viewHolder.name.setTextColor(Color.parseColor("#414141"))

            viewHolder.check.visibility = View.GONE
        }
        else {
            viewHolder.name.typeface = Util_Fonts.setFontLight(viewHolder.name.context)

            viewHolder.layout.setBackgroundColor(Color.parseColor("#edeef0"))

            viewHolder.name.setTextColor(Color.parseColor("#535453"))

            viewHolder.name.isAllCaps = false


            if (item.isSelect) {
                viewHolder.check.visibility = View.VISIBLE
                viewHolder.check.setImageResource(R.drawable.ic_checked)
            }
            else {
                viewHolder.check.visibility = View.GONE
            }
        }

        // The tag always holds the item for the position the view currently shows, which is what
        // onClick relies on.
        viewHolder.itemView.tag = item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_filter, parent, false)

        return ViewHolder(view, onClickOptionItemSelect)
    }

    class ViewHolder(itemView: View, private val onClickOptionItemSelect: OnSuccessClickObject<ItemFilter_DTO>) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var name: TextView = itemView.findViewById(com.repsol.repsolyou.R.id.tv_name) as TextView

        var check = itemView.findViewById(R.id.img_select) as ImageView

        var layout = itemView.findViewById(R.id.linear_filter) as LinearLayout

        /**
         * The listener is registered once per holder. The item is taken from the tag at click
         * time, not at creation, so it stays correct as the holder is rebound.
         */
        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            onClickOptionItemSelect.onClickObject(view.tag as ItemFilter_DTO)
        }
    }
}
