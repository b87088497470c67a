/*
 * Fills one recycled badge row from a Badge: the title, colours and font chosen by is_active, and
 * an image loaded with Glide from image or image_reverse. RecyclerView reuses views, so each
 * branch sets visibility, typeface and the click listener again and nothing carries over from the
 * previous badge.
 */
package com.evvotec.view.menu.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.models.Badge
import com.evvotec.util.Util_Fonts
import kotlinx.android.synthetic.main.item_badge.view.*

class BadgeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    // with(itemView) makes synthetic ids such as tv_title_badge resolve against this row's own
    // view.
    fun bind(item: Badge, listener: (Badge) -> Unit) = with(itemView) {
        tv_title_badge.text = item.title
        val activeBgColor = card_view.context.resources.getColor(R.color.accent)
        val disableBgColor = card_view.context.resources.getColor(R.color.white_color)
        // Unless NO_COLOR_BADGE is true, the two branches swap the same two colours: an active
        // badge has an accent card with white text, and an inactive one has a white card with
        // accent text.
        if (item.is_active) {
            if(!BuildConfig.NO_COLOR_BADGE) {
                card_view.setCardBackgroundColor(activeBgColor)
            }
            if(!BuildConfig.NO_COLOR_BADGE) {
                tv_title_badge.setTextColor(disableBgColor)
            }
            tv_title_badge.setTypeface(Util_Fonts.setFontSemiBold(tv_title_badge.context))
            // True only for a non-null, non-empty string; null makes this null == false, which is
            // false, so the image is hidden.
            if (item.image?.isEmpty() == false) {
                img_badge.visibility = View.VISIBLE
                // Uses placeholder_list while loading and on failure, fades in with fab_in, and
                // caches on disk with DiskCacheStrategy.ALL.
                Glide.with(img_badge.context)
                    .load(item.image)
                    .centerCrop()
                    .transition(GenericTransitionOptions.with(R.anim.fab_in))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_list)
                    .error(R.drawable.placeholder_list)
                    .into(img_badge)
            } else
                img_badge.visibility = View.GONE
        } else {
            if (!BuildConfig.NO_COLOR_BADGE) {
                card_view.setCardBackgroundColor(disableBgColor)
            }
            if (!BuildConfig.NO_COLOR_BADGE) {
                tv_title_badge.setTextColor(activeBgColor)
            }
            tv_title_badge.setTypeface(Util_Fonts.setFontLight(tv_title_badge.context))
            if (item.image_reverse?.isEmpty() == false) {
                img_badge.visibility = View.VISIBLE
                Glide.with(img_badge.context)
                    .load(item.image_reverse)
                    .centerCrop()
                    .transition(GenericTransitionOptions.with(R.anim.fab_in))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_list)
                    .error(R.drawable.placeholder_list)
                    .into(img_badge)
            } else
                img_badge.visibility = View.GONE
        }
        setOnClickListener { listener(item) }
    }
}
