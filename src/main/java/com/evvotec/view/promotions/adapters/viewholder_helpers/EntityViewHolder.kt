/*
 * Fills a recycled list row from the entity inside an ItemMixedEntity and wires its click. A pin
 * image, when present, wins over the custom pin text, and the text is shown only when there is no
 * image and pinCustom is non-empty. Every branch sets the visibility of each view it touches, so a
 * recycled row never keeps a pin, title or used overlay left over from the item it showed before.
 * The click reports the item together with its cover ImageView.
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
import com.evvotec.view.promotions.adapters.data_helpers.ItemMixedEntity
import com.evvotec.view.promotions.adapters.data_helpers.ListItem

class EntityViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: ItemMixedEntity, listener: (ListItem,View) -> Unit) = with(itemView) {
        val entity = item.entity
        findViewById<TextView>(R.id.tv_business).text = entity?.name
        // The explicit null check also smart-casts entity to non-null inside this branch;
        // isNullOrBlank additionally rejects an empty or whitespace-only URL.
        if(entity?.pin_image_original!=null && !entity.pin_image_original.isNullOrBlank()){
            findViewById<ImageView>(R.id.img_pin).visibility= View.VISIBLE
            Glide.with(findViewById<ImageView>(R.id.img_pin).context)
                .load(entity.pin_image_original)
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.transparent)
                .error(R.drawable.transparent)
                .into(findViewById<ImageView>(R.id.img_pin))
            findViewById<TextView>(R.id.tv_pin).visibility = View.GONE
        }else{
            findViewById<ImageView>(R.id.img_pin).visibility= View.GONE
            // A null entity or a null or empty pinCustom hides the text pin, so the row shows no
            // pin at all.
            if(entity?.pinCustom.isNullOrEmpty()){
                findViewById<TextView>(R.id.tv_pin).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.tv_pin).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_pin).text = entity?.pinCustom
            }
        }
        // The title view is hidden for a null or empty title, yet its text is still set below,
        // which clears any title left from a recycled row.
        if (entity?.title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_title).text = entity?.title

        // placeholder_circle shows while the logo loads and stays if loading fails.
        Glide.with(findViewById<ImageView>(R.id.img_logo).context)
            .load(entity?.logo)
            .centerCrop()
            .transition(GenericTransitionOptions.with(R.anim.fab_in))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.placeholder_circle)
            .error(R.drawable.placeholder_circle)
            .into(findViewById<ImageView>(R.id.img_logo))
        Glide.with(findViewById<ImageView>(R.id.img_cover).context)
            .load(entity?.original_image)
            .centerCrop()
            .transition(GenericTransitionOptions.with(R.anim.fab_in))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.placeholder_list)
            .error(R.drawable.placeholder_list)
            .into(findViewById<ImageView>(R.id.img_cover))
        // is_used is compared with true, so both false and null hide the used overlay.
        if(entity?.is_used == true){
            findViewById<ConstraintLayout>(R.id.fl_is_used).visibility = View.VISIBLE
        }else{
            findViewById<ConstraintLayout>(R.id.fl_is_used).visibility = View.GONE
        }

        // The listener is set again on every bind, so a recycled row always reports the item it
        // currently shows.
        setOnClickListener { listener.invoke(item,findViewById<ImageView>(R.id.img_cover)) }
    }
}
