/*
 * Fills one promotion-list row from a GroupMixedEntity by reading its entity and that entity's
 * mainPromotion, either of which may be null. A single bind call sets the business name, then
 * either a pin image or a text pin, then the title, company logo, category cover image and an
 * overlay, and finally installs a click handler. Each view that can be hidden is set back to
 * visible on the other branch, so a recycled row does not keep visibility from a previous item.
 */
package com.evvotec.view.promotions.adapters.viewholder_helpers

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.view.promotions.adapters.data_helpers.GroupMixedEntity
import com.evvotec.view.promotions.adapters.data_helpers.ListItem

class GroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * All views are looked up again with findViewById on each call. The click listener is replaced
     * each time, so it captures the item from the latest bind.
     */
    fun bind(item: GroupMixedEntity, listener: (data: ListItem, extra: View) -> Unit) {

        val categoryE = item.entity
        val promotionE = categoryE?.mainPromotion

        itemView.findViewById<TextView>(R.id.tv_business).text = promotionE?.company_retail?.name ?: ""

        // A blank pin image URL, such as one holding only whitespace, counts as missing and falls
        // through to the text branch, so at most one of img_pin and tv_pin ends up visible.
        if (promotionE?.pin?.image.isNullOrBlank().not()) {
            itemView.findViewById<ImageView>(R.id.img_pin).visibility = View.VISIBLE
            Glide.with(itemView.findViewById<ImageView>(R.id.img_pin).context)
                .load(promotionE?.pin?.image ?: "")
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.transparent)
                .error(R.drawable.transparent)
                .into(itemView.findViewById<ImageView>(R.id.img_pin))

            itemView.findViewById<TextView>(R.id.tv_pin).visibility = View.GONE
        } else {

            itemView.findViewById<ImageView>(R.id.img_pin).visibility = View.GONE

            // A null promotion, a null pin or a null pinCustom result all compare unequal to true
            // here, so any of them hides tv_pin.
            if (promotionE?.pin?.pinCustom()?.isNotEmpty() == true) {
                itemView.findViewById<TextView>(R.id.tv_pin).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_pin).text = promotionE?.pin?.pinCustom()
            } else {
                itemView.findViewById<TextView>(R.id.tv_pin).visibility = View.GONE
            }

        }

        if (promotionE?.title.isNullOrEmpty().not()) {
            itemView.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        }

        // The text is set even when tv_title was just hidden, and a null title is passed through
        // as it is.
        itemView.findViewById<TextView>(R.id.tv_title).text = promotionE?.title

        Glide.with(itemView.findViewById<ImageView>(R.id.img_logo).context)
            .load(promotionE?.company_retail?.logo ?: "")
            .centerCrop()
            .transition(GenericTransitionOptions.with(R.anim.fab_in))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.placeholder_circle)
            .error(R.drawable.placeholder_circle)
            .into(itemView.findViewById<ImageView>(R.id.img_logo))

        Glide.with(itemView.findViewById<ImageView>(R.id.img_cover).context)
            .load(categoryE?.image ?: "")
            .centerCrop()
            .transition(GenericTransitionOptions.with(R.anim.fab_in))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.placeholder_list)
            .error(R.drawable.placeholder_list)
            .into(itemView.findViewById<ImageView>(R.id.img_cover))

        // fl_is_available follows is_used here, and a null promotion or a null is_used value hides
        // it.
        if (promotionE?.is_used == true) {
            itemView.findViewById<ConstraintLayout>(R.id.fl_is_available).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ConstraintLayout>(R.id.fl_is_available).visibility = View.GONE
        }

        // The listener receives the whole group item, with the cover ImageView as its second
        // argument.
        itemView.setOnClickListener {
            listener(
                item,
                itemView.findViewById<ImageView>(R.id.img_cover)
            )
        }

    }

}
