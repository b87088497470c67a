/*
 * Shows pages of promotions in a RecyclerView, one card per ProgramPromotionList, and passes each
 * tapped item to the listener given to the constructor. PagedListAdapter fetches items by position
 * and uses PROGRAM_COMPARATOR to compare the old and new lists when a new one is submitted. When a
 * ViewHolder is created, it sizes its card from the display width. Its bind method then fills in
 * the text, loads images through Glide and sets overlays from the item's type and availability
 * flags. Holders are reused, so bind sets the visibility of each view it manages on every branch.
 */
package com.evvotec.presentation.program_promotions.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.models.ProgramPromotionList
import com.evvotec.util.inflate
import kotlinx.android.synthetic.main.rx_item_promotion.view.*

class ProgramPromotionAdapter(val listener: (ProgramPromotionList) -> Unit) :
    PagedListAdapter<ProgramPromotionList, ProgramPromotionAdapter.ViewHolder>(PROGRAM_COMPARATOR) {

    // Submitting null drops the current paged list, so the adapter reports zero items until
    // another list is submitted.
    fun clear() {
        submitList(null)
        notifyDataSetChanged()
    }

    // Returns the size of the submitted paged list, which is zero after clear.
    override fun getItemCount(): Int {
        return super.getItemCount()

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // getItem can return null for a position whose page is not loaded yet; that holder then
        // keeps whatever it showed before.
        if (item != null) holder.bind(item, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.rx_item_promotion))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * If the view's context is not an Activity, the cast throws and the card keeps its
         * inflated layout params. For example, a 1080 px wide display gives a card 1080 * 95 / 100
         * = 1026 px wide.
         */
        init {
            // Each card takes 95% of the screen width
            try {
                val windowManager = (view.context as Activity).windowManager
                val width = windowManager.defaultDisplay.width
                val params = RecyclerView.LayoutParams(
                    width * 95 / 100,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
                view.layoutParams = params
            } catch (e: Exception) {
            }
        }

        fun bind(item: ProgramPromotionList, listener: (ProgramPromotionList) -> Unit) {
            // The business name is blank when either company_retail or its name is null.
            itemView.tv_business.text = item.company_retail?.name ?: ""

            // A non-blank pin image takes priority over pin text. The text view appears only when
            // there is no image and the pin name is non-empty, and it then shows pinCustom rather
            // than the name.
            if (item.pin?.image?.isNotBlank() == true) {
                itemView.img_pin.visibility = View.VISIBLE
                Glide.with(itemView.img_pin.context)
                    .load(item.pin?.image)
                    .transition(GenericTransitionOptions.with(R.anim.fab_in))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.transparent)
                    .error(R.drawable.transparent)
                    .into(itemView.img_pin)
                itemView.tv_pin.visibility = View.GONE
            } else {
                itemView.img_pin.visibility = View.GONE
                if (item.pin?.name.isNullOrEmpty()) {
                    itemView.tv_pin.visibility = View.GONE
                } else {
                    itemView.tv_pin.visibility = View.VISIBLE
                    itemView.tv_pin.text = item.pinCustom
                }
            }

            if (item.title.isNullOrEmpty()) {
                itemView.tv_title.visibility = View.GONE
            } else {
                itemView.tv_title.visibility = View.VISIBLE
            }
            // The text is set even when the title is hidden, so a reused holder never shows a
            // stale title.
            itemView.tv_title.text = item.title
            Glide.with(itemView.img_logo.context)
                .load(item.company_retail?.logo ?: "")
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

            // Gift cards hide the pin, title, business name and gradient, but the logo and cover
            // are still loaded above.
            if (item.type == "GIFT_CARD") {
                itemView.img_pin.visibility = View.GONE
                itemView.tv_pin.visibility = View.GONE
                itemView.tv_title.visibility = View.GONE
                itemView.tv_business.visibility = View.GONE
                itemView.view_grad.visibility = View.GONE
            } else {
                itemView.tv_business.visibility = View.VISIBLE
                itemView.view_grad.visibility = View.VISIBLE
            }
            // Unavailable non-gift items show a message that depends on is_used: above zero means
            // the discount was used, otherwise it can no longer be used. Unavailable gift cards
            // show the acquired message, and available items of either kind hide the overlay.
            if (!item.is_available && item.type != "GIFT_CARD") {
                if (item.is_used > 0) {
                    itemView.txt_title_used.text = "Ya utilizaste este descuento"
                } else {
                    itemView.txt_title_used.text = "La promoción ya no puede ser usada"
                }
                itemView.fl_is_used.visibility = View.VISIBLE
            } else {
                if (item.type == "GIFT_CARD") {
                    if (!item.is_available) {
                        itemView.fl_is_used.visibility = View.VISIBLE
                        itemView.txt_title_used.text = "Ya has adquirido esta promoción"
                    }
                    else itemView.fl_is_used.visibility = View.GONE

                } else {
                    itemView.fl_is_used.visibility = View.GONE
                }
            }

            // The blocked overlay is independent of the availability overlay, so both can show on
            // the same card.
            if (item.is_blocked) {
                itemView.fl_is_available.visibility = View.VISIBLE
            } else {
                itemView.fl_is_available.visibility = View.GONE
            }

            // The listener is re-attached on each bind so a reused holder reports its current
            // item.
            itemView.setOnClickListener {
                listener(item)
            }
        }
    }

    companion object {
        /**
         * Rows are the same item when their uid matches, and unchanged when ProgramPromotionList's
         * equals reports them equal.
         */
        private val PROGRAM_COMPARATOR = object : DiffUtil.ItemCallback<ProgramPromotionList>() {
            override fun areItemsTheSame(
                oldItem: ProgramPromotionList,
                newItem: ProgramPromotionList
            ): Boolean {
                return oldItem.uid == newItem.uid
            }

            override fun areContentsTheSame(
                oldItem: ProgramPromotionList,
                newItem: ProgramPromotionList
            ): Boolean {
                return oldItem == newItem
            }
        }
    }
}
