/*
 * Shows a list that mixes country header rows and selectable area rows, both inflated from one row
 * layout and styled during binding by each item's type. Binding stores the item in the row's tag,
 * and a row tap reads that tag back so that only area rows reach the optional click callback. The
 * check mark comes from each area's isSelect flag, or in DIPPO builds from a uid match with
 * selectArea. selectItem, add and setItems change the item list in place and then notify the
 * adapter.
 */
package com.evvotec.view.areas.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.OnSuccessClickObject
import com.evvotec.models.Area
import com.evvotec.util.Util_Fonts
import com.evvotec.view.areas.adapters.handlers.AreaItem
import com.evvotec.view.areas.adapters.handlers.CountryItem
import com.evvotec.view.areas.adapters.handlers.ListItemArea

/**
 * The list is kept as passed, not copied, so add, setItems and selectItem also change the caller's
 * list.
 */
class AreaAdapter(private val items_dto: ArrayList<ListItemArea>, private val onClickAreaSelect: OnSuccessClickObject<Area>?) : RecyclerView.Adapter<AreaAdapter.ViewHolder>() {

    /**
     * Read only in DIPPO builds, where rows are matched to it by uid; assigning it redraws nothing
     * until the adapter is notified, as selectItem does.
     */
    var selectArea: Area? = null

    /**
     * Views are found with safe casts, so a missing or differently typed view leaves its field
     * null and binding skips it.
     */
    class ViewHolder(itemView:View, var onClickAreaSelect: OnSuccessClickObject<Area>?): RecyclerView.ViewHolder(itemView), View.OnClickListener{
        var name: TextView? = null
        var check: ImageView? = null
        var flag: ImageView? = null
        var layout: LinearLayout? = null

        init {
            itemView.setOnClickListener(this)
            name = itemView.findViewById<View>(R.id.tv_name) as? TextView
            check = itemView.findViewById<View>(R.id.img_select) as? ImageView
            flag = itemView.findViewById<View>(R.id.image) as? ImageView
            layout = itemView.findViewById<View>(R.id.linear_filter) as? LinearLayout
        }

        override fun onClick(view: View?) {
            // The tag is set at the end of onBindViewHolder, so this needs the row to have been
            // bound; taps on country rows do nothing.
            val item = view!!.tag as ListItemArea
            when (item.type) {
                ListItemArea.TYPE_AREA -> (item as AreaItem).area_dto.let { onClickAreaSelect?.onClickObject(it) }
            }

        }
    }

    override fun getItemCount(): Int {
        return items_dto.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = items_dto[position]

        when (item.type) {
            ListItemArea.TYPE_COUNTRY ->{

                val countryItem = item as CountryItem
                val country = countryItem.country_dto

                holder.name?.text = country.name
                holder.name?.let { it.typeface = Util_Fonts.setFontSemiBold(it.context) }
                // Country rows hide the mark but keep its space, so a recycled area row's check
                // does not show.
                holder.check?.visibility = View.INVISIBLE
                holder.layout?.setBackgroundColor(Color.parseColor("#d4d4d4"))
                holder.name?.setTextColor(Color.parseColor("#414141"))
            }
            ListItemArea.TYPE_AREA -> {

                val areaItem = item as AreaItem
                val area = areaItem.area_dto

                holder.name?.let { it.typeface = Util_Fonts.setFontSemiBold(it.context) }
                holder.layout?.setBackgroundColor(Color.parseColor("#edeef0"))
                holder.name?.setTextColor(Color.parseColor("#535453"))
                holder.name?.text = area.name
                holder.flag?.visibility = View.GONE

                // DIPPO builds mark the externally chosen area instead of the item's own flag
                if(!BuildConfig.DIPPO){
                    if(area.isSelect){
                        holder.check?.setImageResource(R.drawable.ic_checked)
                        holder.check?.visibility = View.VISIBLE
                    } else {
                        holder.check?.visibility = View.INVISIBLE
                    }
                }else{
                    // For example, with selectArea uid 7 only the area row with uid 7 is checked;
                    // with selectArea null every area row is unchecked.
                    if(selectArea != null){
                        if(area.uid == selectArea?.uid){
                            holder.check?.setImageResource(R.drawable.ic_checked)
                            holder.check?.visibility = View.VISIBLE
                        } else {
                            holder.check?.visibility = View.INVISIBLE
                        }
                    } else {
                        holder.check?.visibility = View.INVISIBLE
                    }
                }

            }
        }

        holder.itemView.tag = item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_filter, parent, false)
        return ViewHolder(view, onClickAreaSelect)
    }

    /**
     * For each area row, a uid match swaps in the given object, keeping that object's own
     * isSelect, and every other row loses its flag. Example: rows A (uid 1, selected) and B (uid
     * 2); passing B' with uid 2 and isSelect true clears A, puts B' in place, and getAreaSelect
     * then returns B'. A null area changes nothing but still redraws.
     */
    fun selectItem(area: Area?) {
        area?.let {areaSelect ->
            for (i in items_dto.indices) {
                val res = items_dto[i]
                when (res.type) {
                    ListItemArea.TYPE_AREA -> {
                        val item = items_dto[i] as AreaItem
                        if(areaSelect.uid == item.area_dto.uid){
                            item.area_dto = areaSelect
                            items_dto[i] = item
                        } else {
                            if(item.area_dto.isSelect){
                                item.area_dto.isSelect = false
                                items_dto[i] = item
                            }
                        }
                    }
                }
            }

        }
        notifyDataSetChanged()
    }

    /**
     * A null item is ignored; position must be from 0 to the list size or ArrayList.add throws.
     */
    fun add(item: ListItemArea?, position: Int){
        item?.let {
            items_dto.add(position, it)
            notifyItemInserted(position)
        }
    }

    /**
     * Appends to the current rows rather than replacing them; null leaves the list as is with no
     * redraw.
     */
    fun setItems(items: ArrayList<ListItemArea>?) {
        items?.let {
            items_dto.addAll(it)
            notifyDataSetChanged()
        }
    }

    /**
     * Returns the first area row whose isSelect is set, ignoring selectArea; null when none is
     * flagged.
     */
    fun getAreaSelect(): Area? {
        for (i in items_dto.indices) {
            val item = items_dto[i]
            if(item.type == ListItemArea.TYPE_AREA){
                val itemArea = item as AreaItem
                if(itemArea.area_dto.isSelect){
                    return itemArea.area_dto
                }
            }
        }
        return null
    }

}
