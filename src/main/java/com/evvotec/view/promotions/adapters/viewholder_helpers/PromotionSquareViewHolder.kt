/*
 * Fills a square promotion tile from PromotionMixedEntity.programPromotion, which may be null. The
 * tile shows only a pin text, a title, a cover image and one shared overlay. A GIFT_CARD type
 * hides both the pin and the title. The fl_is_used overlay is first set for the used state and may
 * then be overwritten by the blocked state, so the order of these two blocks decides which message
 * is shown. A click handler is attached last.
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
import com.evvotec.view.promotions.adapters.data_helpers.ListItem
import com.evvotec.view.promotions.adapters.data_helpers.PromotionMixedEntity

class PromotionSquareViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(
        item: PromotionMixedEntity,
        listener: (data: ListItem, extra: View) -> Unit
    ) {

        val programPromotionE = item.programPromotion

        // A null promotion counts as not GIFT_CARD, and its pin name then reads as null, which
        // hides tv_pin.
        when (programPromotionE?.type == "GIFT_CARD") {
            true -> itemView.findViewById<TextView>(R.id.tv_pin).visibility = View.GONE
            false -> {
                when (programPromotionE?.pin?.name.isNullOrEmpty()) {
                    true -> itemView.findViewById<TextView>(R.id.tv_pin).visibility = View.GONE
                    false -> {
                        itemView.findViewById<TextView>(R.id.tv_pin).visibility = View.VISIBLE
                        // The text shown comes from pinCustom, while visibility is decided by
                        // pin.name.
                        itemView.findViewById<TextView>(R.id.tv_pin).text = programPromotionE?.pinCustom ?: ""
                    }
                }
            }
        }

        when (programPromotionE?.type == "GIFT_CARD") {
            true -> itemView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
            false -> {
                if (programPromotionE?.title.isNullOrEmpty().not()) {
                    itemView.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                }
            }
        }

        // The text is assigned whether or not the view is visible, and a null title is passed as
        // it is.
        itemView.findViewById<TextView>(R.id.tv_title).text = programPromotionE?.title

        Glide.with(itemView.findViewById<ImageView>(R.id.img_cover).context)
            .load(programPromotionE?.image)
            .centerCrop()
            .transition(GenericTransitionOptions.with(R.anim.fab_in))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.placeholder_list)
            .error(R.drawable.placeholder_list)
            .into(itemView.findViewById<ImageView>(R.id.img_cover))

        // Same used rule as the list row: the promotion is non-null, not available, has a positive
        // is_used count and is not GIFT_CARD.
        when ( (programPromotionE != null && !programPromotionE.is_available &&
                programPromotionE!!.is_used > 0 && programPromotionE!!.type != "GIFT_CARD") ) {
               true -> {
                   itemView.findViewById<ConstraintLayout>(R.id.fl_is_used).visibility = View.VISIBLE
                   itemView.findViewById<ImageView>(R.id.img_check_used).visibility = View.VISIBLE
                   // Both the check icon and the message are reset here because the blocked path
                   // below hides the icon and replaces the text on a reused tile.
                   itemView.findViewById<TextView>(R.id.txt_title_used).text = "Ya utilizaste este descuento"
               }
            false -> itemView.findViewById<ConstraintLayout>(R.id.fl_is_used).visibility = View.GONE
        }
        // The blocked state reuses the same overlay; leave it untouched when not blocked
        if (programPromotionE?.is_blocked == true) {
            // This runs after the used block, so a blocked promotion shows the blocked text
            // without the check icon even when it also counts as used.
            itemView.findViewById<ConstraintLayout>(R.id.fl_is_used).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.img_check_used).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.txt_title_used).text = "Promoción bloqueada"
        }

        itemView.setOnClickListener {
            listener(
                item,
                itemView.findViewById<ImageView>(R.id.img_cover)
            )
        }
    }
}
