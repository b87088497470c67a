/*
 * Lists category sections as rows, each with a name and a cover image loaded by Glide, and passes
 * the tapped Section to an OnSuccessClickTag. Binding stores each Section in the row view's tag.
 * Each ViewHolder registers itself once as its row's click listener and reads that tag back on a
 * tap. add and remove change the list in place and send per-row notifications, while clear and
 * setItems swap the whole list and redraw everything.
 */
package com.evvotec.view.explore_program.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.models.Section
import com.evvotec.view.explore_program.adapters.listeners.OnSuccessClickTag

class CategoriesAdapter(private var sections: ArrayList<Section>, private val onSuccessClickTag: OnSuccessClickTag) : RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {

    fun add(item: Section) {
        sections.add(item)
        // The new item is always last, so when the list grows to four its row is inserted at
        // position 3.
        notifyItemInserted(sections.size - 1)
    }

    fun clear() {
        sections = ArrayList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    fun remove(item: Section?) {
        // indexOf compares with equals and finds the first match. A null or absent item gives -1,
        // and nothing changes.
        val position = sections.indexOf(item)
        if (position < 0) return
        sections.removeAt(position)
        notifyItemRemoved(position)
    }

    fun setItems(items: ArrayList<Section>) {
        // Keeps the caller's list itself, not a copy, so later add and remove calls also change
        // that list.
        sections = items
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = sections[position]
        holder.tv_name.text = item.name
        Glide.with(holder.img_cover.context)
                .load(item.image)
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_list)
                .error(R.drawable.placeholder_list)
                .into(holder.img_cover)
        // onClick reads the Section from this tag, so a tap always reports the item the row was
        // last bound to.
        holder.itemView.tag = item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false),onSuccessClickTag)
    }

    class ViewHolder(itemView: View, onSuccessClickTag: OnSuccessClickTag) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val onSuccessClickTag = onSuccessClickTag
        var layout_item: LinearLayout? = null
        var tv_name: TextView
        var img_cover: ImageView

        init {
            itemView.setOnClickListener(this)
            tv_name = itemView.findViewById<View>(com.repsol.repsolyou.R.id.tv_name) as TextView
            img_cover = itemView.findViewById<View>(com.repsol.repsolyou.R.id.img_cover) as ImageView
        }

        override fun onClick(v: View) {
            onSuccessClickTag.onClickTag(v.tag as Section)
        }

    }
}
