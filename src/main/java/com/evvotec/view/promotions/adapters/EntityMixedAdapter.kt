/*
 * Backs a RecyclerView list that mixes several item kinds. Each ListItem's type code is used as
 * the view type: onCreateViewHolder inflates a matching layout and holder, and onBindViewHolder
 * casts both the holder and the item to the paired classes before binding. The square flag
 * switches promotion rows between a square and a standard layout. Every holder gets the same
 * listener, which receives the item and the clicked view. add, addFirst and clear change the list
 * and notify the RecyclerView so it updates only what changed.
 */
package com.evvotec.view.promotions.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.evvotec.R
import com.evvotec.view.promotions.adapters.data_helpers.GroupMixedEntity
import com.evvotec.view.promotions.adapters.data_helpers.ItemMixedEntity
import com.evvotec.view.promotions.adapters.data_helpers.ListItem
import com.evvotec.view.promotions.adapters.data_helpers.PromotionMixedEntity
import com.evvotec.view.promotions.adapters.data_helpers.SliderMixedEntity
import com.evvotec.view.promotions.adapters.viewholder_helpers.EntityViewHolder
import com.evvotec.view.promotions.adapters.viewholder_helpers.GroupPinViewHolder
import com.evvotec.view.promotions.adapters.viewholder_helpers.ProgramPromotionViewHolder
import com.evvotec.view.promotions.adapters.viewholder_helpers.PromotionSquareViewHolder
import com.evvotec.view.promotions.adapters.viewholder_helpers.SliderViewHolder

/**
 * items is mutable and is replaced outright by clear. square affects only PROMOTION_TYPE rows.
 */
class EntityMixedAdapter(var items: MutableList<ListItem>, var square: Boolean = false, val listener:(ListItem, View?) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // The item's own type code drives both the create and bind dispatch, so an item's class
        // must match its type.
        return items[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each branch casts the holder and the item. An item whose class does not match its type
        // code throws ClassCastException.
        val viewType = getItemViewType(position)
        if (viewType == ListItem.SLIDER_TYPE) {
            (holder as SliderViewHolder).bind(items[position] as SliderMixedEntity, listener)
        } else if (viewType == ListItem.ENTITY_TYPE) {
            (holder as EntityViewHolder).bind(items[position] as ItemMixedEntity, listener)
        } else if (viewType == ListItem.PROMOTION_TYPE) {
            // The holder class was chosen from square at creation time, so this cast assumes the
            // flag still has the same value.
            if (square) {
                (holder as PromotionSquareViewHolder).bind(items[position] as PromotionMixedEntity, listener)
            } else {
                (holder as ProgramPromotionViewHolder).bind(items[position] as PromotionMixedEntity, listener)
            }
        } else if (viewType == ListItem.GROUP_TYPE) {
            (holder as GroupPinViewHolder).bind(items[position] as GroupMixedEntity, listener)
        }
    }

    /**
     * ENTITY_TYPE, standard PROMOTION_TYPE and GROUP_TYPE rows share the item_promotion layout but
     * get different holder classes.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == ListItem.ENTITY_TYPE) {
            var v1 = inflater.inflate(R.layout.item_promotion, parent, false)
            viewHolder = EntityViewHolder(v1)
        } else if (viewType == ListItem.SLIDER_TYPE) {
            val v1 = inflater.inflate(R.layout.item_slider, parent, false)
            viewHolder = SliderViewHolder(v1)
        } else if (viewType == ListItem.PROMOTION_TYPE) {
            if (square) {
                val v1 = inflater.inflate(R.layout.item_promotion_square, parent, false)
                viewHolder = PromotionSquareViewHolder(v1)
            } else {
                val v1 = inflater.inflate(R.layout.item_promotion, parent, false)
                viewHolder = ProgramPromotionViewHolder(v1)
            }
        } else if (viewType == ListItem.GROUP_TYPE) {
            val v1 = inflater.inflate(R.layout.item_promotion, parent, false)
            viewHolder = GroupPinViewHolder(v1)
        }

        // The non-null assertion throws NullPointerException for any view type that no branch
        // above matched.
        return viewHolder!!

    }

    fun add(item: ListItem) {
        items.add(item)
        // The new item sits at the last index. For example, going from 3 items to 4 notifies
        // position 3.
        notifyItemInserted(items.size - 1)
    }

    fun addFirst(item: ListItem) {
        items.add(0, item)
        // Inserting at 0 shifts every existing position by one, and notifyItemInserted(0) lets
        // RecyclerView animate that shift.
        notifyItemInserted(0)
    }

    fun clear() {
        // A new empty list is assigned instead of clearing the old one, so a list passed in by the
        // caller keeps its contents. notifyDataSetChanged then drops every row.
        items = ArrayList()
        notifyDataSetChanged()
    }

}
