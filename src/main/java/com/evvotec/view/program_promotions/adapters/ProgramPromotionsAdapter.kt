/*
 * Shows promotion cards from a caller-supplied mutable list and passes the tapped entry to the
 * listener. The helper methods change that shared list and then redraw every row.
 * onCreateViewHolder inflates a card that the ViewHolder sizes once, and onBindViewHolder hands
 * the item and listener to bind. bind fills the texts and Glide images first, then applies the
 * GIFT_CARD, availability and blocked overlays.
 */
package com.evvotec.view.program_promotions.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.models.ProgramPromotionList
import com.evvotec.util.inflate
import kotlinx.android.synthetic.main.item_promotion.view.*

class ProgramPromotionsAdapter(var items: MutableList<ProgramPromotionList>, val listener: (ProgramPromotionList) -> Unit) : RecyclerView.Adapter<ProgramPromotionsAdapter.ViewHolder>() {
    // notifyDataSetChanged rebinds every visible row and gives no item animations, so adding one
    // entry costs a full refresh.
    fun addItem(item: ProgramPromotionList) {
        this.items.add(item)
        this.notifyDataSetChanged()
    }

    fun addItems(newItems: List<ProgramPromotionList>) {
        this.items.addAll(newItems)
        this.notifyDataSetChanged()
    }

    fun clear() {
        this.items.clear()
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(this.items[position], this.listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_promotion))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Runs once per created holder, so recycled cards keep this width. On a 1080-pixel-wide
         * display the card is 1080 * 3 / 4 = 810 wide. If the context is not an Activity, the
         * exception is swallowed and the inflated layout params stay.
         */
        init {
            // Each card takes three quarters of the screen width
            try {
                val width = (view.context as Activity).windowManager.defaultDisplay.width
                view.layoutParams = RecyclerView.LayoutParams(width * 3 / 4, ViewGroup.LayoutParams.WRAP_CONTENT)
            } catch (e: Exception) {
            }
        }

        fun bind(item: ProgramPromotionList, listener: (ProgramPromotionList) -> Unit) = with(itemView) {
            tv_business.text = item.company_retail?.name ?: ""

            // A pin image wins over pin text, so tv_pin is hidden whenever an image URL is
            // present.
            if (!item.pin?.image.isNullOrBlank()) {
                itemView.img_pin.visibility = View.VISIBLE
                Glide.with(img_pin.context)
                        .load(item.pin?.image)
                        .transition(GenericTransitionOptions.with(R.anim.fab_in))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.transparent)
                        .error(R.drawable.transparent)
                        .into(itemView.img_pin)
                itemView.tv_pin.visibility = View.GONE
            } else {
                itemView.img_pin.visibility = View.GONE
                // Visibility follows pin?.name, but the text shown is pinCustom.
                if (item.pin?.name.isNullOrEmpty()) {
                    itemView.tv_pin.visibility = View.GONE
                } else {
                    itemView.tv_pin.visibility = View.VISIBLE
                    itemView.tv_pin.text = item.pinCustom
                }
            }
            // Every branch sets visibility explicitly because holders are recycled, and a hidden
            // view would otherwise stay hidden for the next item.
            if (item.title.isNullOrEmpty()) {
                itemView.tv_title.visibility = View.GONE
            } else itemView.tv_title.visibility = View.VISIBLE
            tv_title.text = item.title

            Glide.with(img_logo.context).load(item.company_retail?.logo ?: "")
                    .centerCrop()
                    .transition(GenericTransitionOptions.with(R.anim.fab_in))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_circle)
                    .error(R.drawable.placeholder_circle).into(img_logo)

            Glide.with(img_cover.context).load(item.image)
                    .centerCrop()
                    .transition(GenericTransitionOptions.with(R.anim.fab_in))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_list)
                    .error(R.drawable.placeholder_list)
                    .into(img_cover)

            // This runs after the pin and title logic, so for gift cards it overrides them. The
            // else branch restores only the business name and gradient, since pin and title were
            // already set above.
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

            // Picks the unavailable overlay text. A non-gift item with is_used above 0 says it was
            // already used, and one with is_used at 0 or below says it can no longer be used. An
            // unavailable gift card says it was already acquired. Available items hide the
            // overlay.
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
                    } else {
                        itemView.fl_is_used.visibility = View.GONE
                    }
                } else itemView.fl_is_used.visibility = View.GONE
            }

            // The blocked overlay is set on its own, so it can show together with the used
            // overlay.
            if (item.is_blocked) {
                itemView.fl_is_available.visibility = View.VISIBLE
            } else itemView.fl_is_available.visibility = View.GONE


            // The listener is replaced on every bind, so a recycled card reports its current item.
            setOnClickListener { listener(item) }
        }
    }
}
