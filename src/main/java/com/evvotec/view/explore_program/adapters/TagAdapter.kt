/*
 * Shows sections as selectable tags, with the selected one drawn semi-bold and the rest light.
 * Each row's Section is stored in its view tag during binding and read back in the holder's click
 * handler, which calls the listener. add, remove and clear edit the adapter's ArrayList in place.
 * selectItem sets the isSelect flags and swaps in a fresh list.
 */
package com.evvotec.view.explore_program.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvotec.R
import com.evvotec.models.Section
import com.evvotec.util.Util_Fonts

class TagAdapter(private var sections: ArrayList<Section>, val listener: (Section) -> Unit) : RecyclerView.Adapter<TagAdapter.ViewHolder>() {

    class ViewHolder(itemView: View, val listener: (Section) -> Unit) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        lateinit var layout_item: LinearLayout
        lateinit var name: TextView

        init {
            itemView.setOnClickListener(this)
            name = itemView.findViewById(R.id.tv_name_tag) as TextView
            layout_item = itemView.findViewById(R.id.layout_item) as LinearLayout
        }

        override fun onClick(view: View) {
            // The tag is set at the end of onBindViewHolder, so a recycled row reports the section
            // it currently shows.
            listener(view.tag as Section)
        }
    }

    fun setItems(items: ArrayList<Section>) {

        this.sections = items
        notifyDataSetChanged()

    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        var section = sections[position]
        viewHolder.name.typeface = Util_Fonts.setFontSemiBold(viewHolder.name.context)
        viewHolder.name.text = section.name
        if (section.isSelect) {
            viewHolder.name.typeface = Util_Fonts.setFontSemiBold(viewHolder.name.context)
        } else {

            viewHolder.name.typeface = Util_Fonts.setFontLight(viewHolder.name.context)
        }
        viewHolder.itemView.tag = section
    }

    /**
     * Returns the first selected section, or null when none is selected or the list is empty.
     */
    fun getSelectItem(): Section? {
        for (section in sections) {
            if (section.isSelect) {
                return section
            }
        }
        return null
    }

    fun remove(item: Section?) {
        val position = sections.indexOf(item)
        // The item must be in the list, because indexOf gives -1 otherwise and removeAt(-1)
        // throws.
        sections.removeAt(position)
        notifyItemRemoved(position)
    }

    fun selectItem(item: Section) {

        var sections_copy: ArrayList<Section> = ArrayList<Section>()

        for (section in sections) {
            // Selection is by uid: for tags with uids a, b and c, selecting item b leaves the
            // flags false, true, false.
            section.isSelect = section.uid == item.uid
            sections_copy.add(section)
        }

        sections = sections_copy
        notifyDataSetChanged()
    }

    fun add(item: Section, position: Int) {
        // position must lie between 0 and the current size, inclusive, or the insert throws.
        sections.add(position, item)
        notifyItemInserted(position)
    }

    fun clear() {
        // Clears the ArrayList given through the constructor or setItems, unless selectItem has
        // since replaced it.
        sections.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TagAdapter.ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_tag, viewGroup, false)
        return ViewHolder(v, listener)
    }

    override fun getItemCount(): Int {
        return sections.size
    }
}
