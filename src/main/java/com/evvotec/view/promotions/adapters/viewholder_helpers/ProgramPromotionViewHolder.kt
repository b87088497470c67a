/*
 * Fills one program-promotion row from PromotionMixedEntity.programPromotion, which may be null.
 * The layout takes one of three shapes. A GIFT_CARD type hides the pin, business name, logo,
 * gradient, stamp strip and title. A positive required_stamps count shows a horizontal strip of
 * stamp cells fed to StampsAdapter. Any other item shows a pin image or pin text. After that
 * branch, the title text, logo, cover and two overlays are set for every item and a click handler
 * is attached. Because the row is reused, each branch resets the visibility of the views it
 * depends on.
 */
package com.evvotec.view.promotions.adapters.viewholder_helpers

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.view.program_promotions.adapters.StampsAdapter
import com.evvotec.view.promotions.adapters.data_helpers.ListItem
import com.evvotec.view.promotions.adapters.data_helpers.PromotionMixedEntity

import java.util.ArrayList

class ProgramPromotionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(
        item: PromotionMixedEntity,
        listener: (data: ListItem, extra: View) -> Unit
    ) {

        val programPromotionE = item.programPromotion

        itemView.findViewById<TextView>(R.id.tv_business).text = programPromotionE?.company_retail?.name ?: ""

        // The comparison is false when programPromotionE is null, so a missing promotion takes the
        // non-gift-card path with every field read as null.
        when (programPromotionE?.type == "GIFT_CARD") {
            true -> {
                itemView.findViewById<TextView>(R.id.tv_pin).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_business).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.img_pin).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.img_logo).visibility = View.GONE
                itemView.findViewById<View>(R.id.view_grad).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.ll_stamps).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
            }
            false -> {
                // These three views are shown again here because a GIFT_CARD item bound earlier to
                // this holder may have hidden them.
                itemView.findViewById<View>(R.id.view_grad).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_business).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.img_logo).visibility = View.VISIBLE

                // A null or zero required_stamps count selects the pin layout. Only a positive
                // count shows stamps, and pins are never shown next to stamps.
                when ((programPromotionE?.required_stamps ?: 0) > 0) {
                    true -> {
                        itemView.findViewById<TextView>(R.id.tv_pin).visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.img_pin).visibility = View.GONE

                        if (programPromotionE?.title.isNullOrEmpty().not()) {
                            itemView.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                        }

                        itemView.findViewById<LinearLayout>(R.id.ll_stamps).visibility = View.VISIBLE
                        // A new horizontal LinearLayoutManager, and further down a new
                        // StampsAdapter, is created each time this branch is bound.
                        itemView.findViewById<RecyclerView>(R.id.rv_stamps).layoutManager = LinearLayoutManager(
                            itemView.findViewById<View>(R.id.view_grad).context,
                            LinearLayoutManager.HORIZONTAL,
                            false
                        )

                        // One entry per required stamp, true when that stamp is already collected
                        val stampsList = ArrayList<Boolean>()
                        // i runs from 1 to required_stamps inclusive, so the list length equals
                        // required_stamps, and cells up to available_stamps are true. For example,
                        // required 5 with available 2 gives [true, true, false, false, false]. An
                        // available count above required marks every cell true, and a null
                        // available count marks none.
                        var i = 1
                        while (i <= (programPromotionE?.required_stamps ?: 0)) {
                            when (i <= (programPromotionE?.available_stamps ?: 0)) {
                                true -> stampsList.add(true)
                                false -> stampsList.add(false)
                            }
                            i++
                        }

                        itemView.findViewById<RecyclerView>(R.id.rv_stamps).adapter = StampsAdapter(stampsList)

                    }
                    false -> {

                        itemView.findViewById<LinearLayout>(R.id.ll_stamps).visibility = View.GONE

                        // A non-blank pin image takes priority over pin text, so tv_pin is hidden
                        // whenever the image is used.
                        when (programPromotionE?.pin?.image.isNullOrBlank().not()) {
                            true -> {
                                itemView.findViewById<ImageView>(R.id.img_pin).visibility = View.VISIBLE
                                Glide.with(itemView.findViewById<ImageView>(R.id.img_pin).context)
                                    .load(programPromotionE?.pin?.image)
                                    .transition(GenericTransitionOptions.with(R.anim.fab_in))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.transparent)
                                    .error(R.drawable.transparent)
                                    .into(itemView.findViewById<ImageView>(R.id.img_pin))

                                itemView.findViewById<TextView>(R.id.tv_pin).visibility = View.GONE
                            }
                            false -> {

                                itemView.findViewById<ImageView>(R.id.img_pin).visibility = View.GONE

                                // Visibility is decided by pin.name, but the text shown comes from
                                // the promotion's pinCustom, with an empty string when that is
                                // null.
                                when (programPromotionE?.pin?.name.isNullOrEmpty()) {
                                    true -> itemView.findViewById<TextView>(R.id.tv_pin).visibility = View.GONE
                                    false -> {
                                        itemView.findViewById<TextView>(R.id.tv_pin).visibility = View.VISIBLE
                                        itemView.findViewById<TextView>(R.id.tv_pin).text = programPromotionE?.pinCustom ?: ""
                                    }
                                }

                            }
                        }

                        if (programPromotionE?.title.isNullOrEmpty().not()) {
                            itemView.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                        }

                    }
                }

            }
        }

        // The title text is set in every branch, including GIFT_CARD, where tv_title stays hidden.
        itemView.findViewById<TextView>(R.id.tv_title).text = programPromotionE?.title

        Glide.with(itemView.findViewById<ImageView>(R.id.img_logo).context)
            .load(programPromotionE?.company_retail?.logo ?: "")
            .centerCrop()
            .transition(GenericTransitionOptions.with(R.anim.fab_in))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.placeholder_circle)
            .error(R.drawable.placeholder_circle)
            .into(itemView.findViewById<ImageView>(R.id.img_logo))

        // The cover is loaded for every type, straight from the promotion's image with no
        // empty-string fallback, unlike the logo above.
        Glide.with(itemView.findViewById<ImageView>(R.id.img_cover).context)
            .load(programPromotionE?.image)
            .centerCrop()
            .transition(GenericTransitionOptions.with(R.anim.fab_in))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.placeholder_list)
            .error(R.drawable.placeholder_list)
            .into(itemView.findViewById<ImageView>(R.id.img_cover))

        // fl_is_used appears only for a non-null, non-gift-card promotion that is not available
        // and has a positive is_used count. For example, is_available false with is_used 1 shows
        // it, while is_used 0 or is_available true hides it.
        if (programPromotionE != null && !programPromotionE.is_available
            && programPromotionE!!.is_used > 0 && programPromotionE!!.type != "GIFT_CARD") {
            itemView.findViewById<ConstraintLayout>(R.id.fl_is_used).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ConstraintLayout>(R.id.fl_is_used).visibility = View.GONE
        }

        // fl_is_available follows is_blocked on its own, so a blocked promotion that also meets
        // the used rule shows both overlays at once.
        if (programPromotionE?.is_blocked == true) {
            itemView.findViewById<ConstraintLayout>(R.id.fl_is_available).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ConstraintLayout>(R.id.fl_is_available).visibility = View.GONE
        }

        // On a tap, the whole item and the cover ImageView are passed to the listener.
        itemView.setOnClickListener {
            listener(
                item,
                itemView.findViewById<ImageView>(R.id.img_cover)
            )
        }

    }

}
