/*
 * Adapts a caller-owned, mutable list of promotions to RecyclerView rows inflated from
 * item_promotion. onBindViewHolder hands each item and the shared click listener to
 * ViewHolder.bind, which sets every toggled view's visibility for the item's kind (gift card,
 * stamp card or pin promotion), builds a nested stamp row when needed, loads the images with Glide
 * and sets the used/blocked overlays. addItem, addItems and clear change the list in place and
 * then redraw every row.
 */
package com.evvotec.view.promotions.adapters

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.models.ProgramPromotionList
import com.evvotec.util.inflate
import com.evvotec.view.program_promotions.adapters.StampsAdapter
import kotlinx.android.synthetic.main.item_promotion.view.*

class ProgramPromotionsListAdapter(
        items: MutableList<ProgramPromotionList>,
        val listener: (ProgramPromotionList) -> Unit

):  RecyclerView.Adapter<ProgramPromotionsListAdapter.ViewHolder>() {

    // Holds the caller's list itself rather than a copy, so changes made here and by the caller
    // affect the same list.
    var items = items



    // notifyDataSetChanged rebinds every visible row, not just the appended position.
    fun addItem(item: ProgramPromotionList) {
        items.add(item)
        notifyDataSetChanged()
    }

    fun addItems(newItems: MutableList<ProgramPromotionList>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun clear(){
        items.clear()
        notifyDataSetChanged() //updates the adapter
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(
            items[position],
            listener
        )

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder{
        return ViewHolder(
            parent.inflate(
                R.layout.item_promotion
            )
        )
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {



        fun bind(
            item: ProgramPromotionList,
            listener: (ProgramPromotionList) -> Unit
        ) {

            // A missing company_retail or name shows as empty text instead of failing.
            itemView.tv_business.text = item.company_retail?.name?:""
            // Rows are recycled, so each branch sets every toggled view's visibility explicitly; a
            // gift card hides all of these views, leaving the cover and overlays.
            if (item.type == "GIFT_CARD") {
                itemView.tv_pin.visibility=GONE
                itemView.tv_business.visibility=GONE
                itemView.img_pin.visibility=GONE
                itemView.img_logo.visibility=GONE
                itemView.view_grad.visibility=GONE
                itemView.ll_stamps.visibility=GONE
                itemView.tv_title.visibility=GONE
            } else {
                itemView.tv_business.visibility=VISIBLE
                itemView.img_logo.visibility=VISIBLE
                itemView.view_grad.visibility=VISIBLE
                // A null required_stamps counts as 0, so such items take the pin branch.
                if ((item.required_stamps?:0) > 0) {
                    itemView.tv_pin.visibility=GONE
                    itemView.img_pin.visibility=GONE
                    if (item.title.isNullOrEmpty()) {
                        itemView.tv_title.visibility=GONE
                    } else {
                        itemView.tv_title.visibility=VISIBLE
                    }
                    itemView.ll_stamps.visibility=VISIBLE
                    // A new layout manager and stamp adapter are set on every bind because the
                    // holder may still carry the previous item's.
                    itemView.rv_stamps.layoutManager=LinearLayoutManager(itemView.view_grad.context, RecyclerView.HORIZONTAL, false)
                    val temp = ArrayList<Boolean>()
                    // Fills one flag per required stamp, with the first available_stamps set to
                    // true: required 5 and available 3 give [true, true, true, false, false]; if
                    // available exceeds required, every flag is true.
                    for (i in 1..(item.required_stamps?:0)) {
                        if (i <= (item.available_stamps?:0)) {
                            temp.add(true)
                        } else {
                            temp.add(false)
                        }
                    }
                    itemView.rv_stamps.adapter= StampsAdapter(temp)
                } else {
                    itemView.ll_stamps.visibility= GONE
                    // An image pin takes priority; the text pin shows only when there is no image.
                    if (!item.pin?.image.isNullOrBlank()) {
                        itemView.img_pin.visibility= VISIBLE
                        Glide.with(itemView.img_pin.context)
                            .load(item.pin?.image)
                            .transition(GenericTransitionOptions.with(R.anim.fab_in))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.transparent)
                            .error(R.drawable.transparent)
                            .into(itemView.img_pin)

                        itemView.tv_pin.visibility=GONE
                    }
                    else {
                        itemView.img_pin.visibility=GONE
                        // Visibility is decided by pin.name, but the text shown is pinCustom.
                        if ((item.pin?.name?:"").isEmpty()) {
                            itemView.tv_pin.visibility=GONE
                        } else {
                            itemView.tv_pin.visibility=VISIBLE
                            itemView.tv_pin.text = item.pinCustom
                        }
                    }

                    if (item.title.isNullOrEmpty()) {
                        itemView.tv_title.visibility=GONE
                    } else {
                        itemView.tv_title.visibility=VISIBLE
                    }
                }
            }

            // The title text is set on every path; the branches above decide only whether it
            // shows.
            itemView.tv_title.text = item.title
            // A null logo is passed to Glide as an empty string.
            Glide.with(itemView.img_logo.context)
                .load(item.company_retail?.logo ?:"")
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_circle)
                .error(R.drawable.placeholder_circle)
                .into(itemView.img_logo)

            Glide.with(itemView.img_cover.context)
                .load(item.image)
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_list)
                .error(R.drawable.placeholder_list)
                .into(itemView.img_cover)

            // The used overlay needs all three conditions; gift cards never show it, even if they
            // are unavailable and used.
            if (!item.is_available && item.is_used > 0 && item.type != "GIFT_CARD") {
                itemView.fl_is_used.visibility=VISIBLE
            } else {
                itemView.fl_is_used.visibility=GONE
            }

            // The blocked overlay is independent of type and of the used overlay, so both can show
            // at once.
            if (item.is_blocked) {
                itemView.fl_is_available.visibility=VISIBLE
            } else {
                itemView.fl_is_available.visibility=GONE
            }

            // The click handler is set again on each bind so that it passes the item currently in
            // this row.
            itemView.setOnClickListener {
                listener(item)

            }


        }

    }

}
