/*
 * Fills a recycled list row for a GroupMixedEntity, taking name, pin, title, logo and used state
 * from the group's mainPromotion but the cover image from the group entity itself. A pin image,
 * when present, wins over the custom pin text, which is shown only when there is no image and
 * pinCustom() is non-empty. Every branch sets the visibility of each view it touches, so a
 * recycled row keeps no stale pin, title or overlay. The click reports the item together with its
 * cover ImageView.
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

class GroupPinViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: GroupMixedEntity, listener: (ListItem,View) -> Unit) = with(itemView) {
        val entity = item.entity
        val mainPromotion = entity?.mainPromotion
        // Falls back to an empty string so a missing company clears the name left by a recycled
        // row.
        findViewById<TextView>(R.id.tv_business).text = mainPromotion?.company_retail?.name ?: ""
        // A null anywhere in the chain makes the URL null, and isNullOrBlank treats that as blank,
        // so the text-pin branch runs.
        if(!mainPromotion?.pin?.image.isNullOrBlank()){
            findViewById<ImageView>(R.id.img_pin).visibility= View.VISIBLE
            Glide.with(findViewById<ImageView>(R.id.img_pin).context)
                .load(mainPromotion?.pin?.image ?: "")
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.transparent)
                .error(R.drawable.transparent)
                .into(findViewById<ImageView>(R.id.img_pin))
            findViewById<TextView>(R.id.tv_pin).visibility = View.GONE
        }else{
            findViewById<ImageView>(R.id.img_pin).visibility= View.GONE
            // pinCustom() is evaluated here and again for the text, so both calls must agree for
            // the shown text to match this check.
            if(mainPromotion?.pin?.pinCustom().isNullOrEmpty()){
                findViewById<TextView>(R.id.tv_pin).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.tv_pin).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_pin).text = mainPromotion?.pin?.pinCustom()
            }
        }

        // The title is hidden when null or empty but still assigned below, clearing a recycled
        // row's old title.
        if (mainPromotion?.title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_title).text = mainPromotion?.title

        // A missing company or logo loads an empty string; placeholder_circle shows while loading
        // and stays on failure.
        Glide.with(findViewById<ImageView>(R.id.img_logo).context)
            .load(mainPromotion?.company_retail?.logo ?: "")
            .centerCrop()
            .transition(GenericTransitionOptions.with(R.anim.fab_in))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.placeholder_circle)
            .error(R.drawable.placeholder_circle)
            .into(findViewById<ImageView>(R.id.img_logo))
        // The cover comes from the group entity, not from mainPromotion like the other fields.
        Glide.with(findViewById<ImageView>(R.id.img_cover).context)
            .load(entity?.image ?: "")
            .centerCrop()
            .transition(GenericTransitionOptions.with(R.anim.fab_in))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.placeholder_list)
            .error(R.drawable.placeholder_list)
            .into(findViewById<ImageView>(R.id.img_cover))
        // Only a true is_used shows the fl_is_available overlay; false and null hide it.
        if(mainPromotion?.is_used == true){
            findViewById<ConstraintLayout>(R.id.fl_is_available).visibility = View.VISIBLE
        }else{
            findViewById<ConstraintLayout>(R.id.fl_is_available).visibility = View.GONE
        }

        // Set again on every bind, so a recycled row reports its current item and cover view.
        setOnClickListener { listener.invoke(item,findViewById<ImageView>(R.id.img_cover)) }

    }
}
