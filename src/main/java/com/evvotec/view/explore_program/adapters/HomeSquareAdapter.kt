/*
 * Shows a mixed home list of Box and Section cards in a single item_section layout, and passes a
 * tapped card's model together with its title view to the matching callback. Items are HomeItem
 * wrappers whose type chooses the branch in ViewHolder.bind: BOX items are read as BoxMixedEntity,
 * and all others as SectionMixedEntity. setBoxes puts boxes at the front while setSections
 * appends, so calling each once, in either order, leaves boxes ahead of sections. The title view
 * also gets the model's uid as its transition name, so the receiver can use it as a shared-element
 * view.
 */
package com.evvotec.view.explore_program.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.models.Box
import com.evvotec.models.Section
import com.evvotec.view.explore_program.adapters.data_helpers.BoxMixedEntity
import com.evvotec.view.explore_program.adapters.data_helpers.HomeItem
import com.evvotec.view.explore_program.adapters.data_helpers.SectionMixedEntity

class HomeSquareAdapter(var items: MutableList<HomeItem>,
                        val listenerSection : (Section, View) -> Unit,
                        val listenerBox : (Box, View) -> Unit) : RecyclerView.Adapter<HomeSquareAdapter.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    fun clear() {
        // Swaps in a new empty list, leaving the list given to the constructor untouched.
        items = ArrayList()
        notifyDataSetChanged()
    }

    fun setBoxes(list: List<Box>) {
        // Inserting each box at its own index keeps the boxes in order and puts them before any
        // existing items: with items [S1, S2], setBoxes([B1, B2]) gives [B1, B2, S1, S2].
        list.forEachIndexed { index, it ->
            val entity = BoxMixedEntity(HomeItem.BOX)
            entity.entity = it
            this.items.add(index, entity)
        }
        notifyDataSetChanged()
    }

    /**
     * Appends after everything already present and sends one full refresh once all sections are
     * added.
     */
    fun setSections(list: List<Section>) {
        list.forEach {
            val entity = SectionMixedEntity(HomeItem.SECTION)
            entity.entity = it
            this.items.add(entity)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], listenerSection, listenerBox)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Looks up every view with findViewById on each bind, because this holder caches no views.
         */
        fun bind(item: HomeItem, listenerSection : (Section, View) -> Unit, listenerBox : (Box, View) -> Unit): Unit = with(itemView) {

            // The type tag, not the runtime class, chooses the branch, so an item typed BOX must
            // really be a BoxMixedEntity or the cast fails.
            if (item.type == HomeItem.BOX) {
                val entity = (item as BoxMixedEntity).entity
                itemView.findViewById<TextView>(R.id.tv_title).text = entity?.title ?: ""

                Glide.with(itemView.findViewById<ImageView>(R.id.img_cover).context)
                    .load(entity?.image ?: "")
                    .centerCrop()
                    .transition(GenericTransitionOptions.with(R.anim.fab_in))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_list)
                    .error(R.drawable.placeholder_list)
                    .into( itemView.findViewById<ImageView>(R.id.img_cover))

                // The transition name and click listener are set only when the wrapped Box is
                // present. The callback gets the title view so the caller can animate from it.
                entity?.let {
                    ViewCompat.setTransitionName(itemView.findViewById<TextView>(R.id.tv_title), it.uid)
                    itemView.setOnClickListener {
                        listenerBox(entity, itemView.findViewById<TextView>(R.id.tv_title))
                    }
                }

            } else {
                val entity = (item as SectionMixedEntity).entity
                itemView.findViewById<TextView>(R.id.tv_title).text = entity?.name ?: ""

                Glide.with(itemView.findViewById<ImageView>(R.id.img_cover).context)
                    .load(entity?.image)
                    .centerCrop()
                    .transition(GenericTransitionOptions.with(R.anim.fab_in))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_list)
                    .error(R.drawable.placeholder_list)
                    .into(itemView.findViewById<ImageView>(R.id.img_cover))

                // Same as the box branch, but it hands the Section to listenerSection.
                entity?.let {
                    ViewCompat.setTransitionName(itemView.findViewById<TextView>(R.id.tv_title), it.uid)
                    itemView.setOnClickListener {
                        listenerSection(entity, itemView.findViewById<TextView>(R.id.tv_title))
                    }
                }

            }


        }
    }

    /**
     * Boxes and sections share the item_section layout, so viewType is never read.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_section, parent, false))
}
