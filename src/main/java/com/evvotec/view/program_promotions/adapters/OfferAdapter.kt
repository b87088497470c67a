/*
 * Shows offers as cards in a RecyclerView: the adapter holds the list, each ViewHolder sizes its
 * card and fills logo, cover, title and pin from one Offer_DTO, and a tap passes that offer to the
 * listener given at construction. The list is the caller's own MutableList, so addItem, addItems
 * and clear change it in place and then redraw every row.
 */
package com.evvotec.view.program_promotions.adapters

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.models.Offer_DTO
import com.evvotec.util.inflate

import kotlinx.android.synthetic.main.item_offer.view.*

class OfferAdapter(var items: MutableList<Offer_DTO>, val listener: (Offer_DTO) -> Unit) : RecyclerView.Adapter<OfferAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_offer))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    // notifyDataSetChanged rebinds every visible row instead of signalling the single inserted
    // position.
    fun addItem(item: Offer_DTO) { items.add(item); notifyDataSetChanged() }

    fun addItems(newItems: MutableList<Offer_DTO>) { this.items.addAll(newItems); notifyDataSetChanged() }

    fun clear() { this.items.clear(); notifyDataSetChanged() }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // Each card takes three quarters of the screen width
            try {
                // The cast needs an Activity context; if it fails, or anything else throws, the
                // catch leaves the inflated layout params in place. Example: a 1080-pixel-wide
                // display gives 1080 * 3 / 4 = 810 pixels per card, with the height wrapping its
                // content.
                val window = (itemView.context as Activity).windowManager
                val display = window.defaultDisplay
                val width = display.width * 3 / 4
                view.layoutParams = RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.WRAP_CONTENT)
            } catch (e: Exception) { }
        }

        fun bind(item: Offer_DTO, listener: (Offer_DTO) -> Unit) {
            itemView.tv_retail.text = item.company_retail_name ?: ""
            itemView.tv_pin.text = item.pinCustom

            // Visibility is set on every bind because rows are recycled and may still carry the
            // state of a previous offer.
            if (item.pinCustom.isEmpty()) {

                itemView.tv_pin.visibility = View.GONE
            } else {
                itemView.tv_pin.visibility = View.VISIBLE
            }

            if(item.title.isNullOrEmpty()){
                itemView.tv_title.visibility = View.GONE
            }else{
                itemView.tv_title.visibility=View.VISIBLE
            }
            itemView.tv_title.text = item.title ?: ""



            // An image pin takes precedence over the text pin: when a pin image URL is present the
            // text pin is hidden even if pinCustom is set, and the logo row aligns right.
            // Otherwise the text pin shows only when pinCustom is non-empty, repeating the choice
            // made above.
            if(!item.pin_image_original.isNullOrBlank()){
                itemView.ll_logo.gravity=Gravity.RIGHT
                itemView.img_pin.visibility=View.VISIBLE
                Glide.with(itemView.img_pin.context)
                        .load(item.pin_image_original)
                        .transition(GenericTransitionOptions.with(R.anim.fab_in))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.transparent)
                        .error(R.drawable.transparent)
                        .into(itemView.img_pin)
                itemView.tv_pin.visibility=View.GONE
            }else{

                itemView.img_pin.visibility=View.GONE
                if (item.pinCustom.isEmpty()) {
                    itemView.tv_pin.visibility = View.GONE
                } else {
                    itemView.tv_pin.visibility = View.VISIBLE
                    itemView.tv_pin.text = item.pinCustom
                }
            }

            // Null logo and cover URLs are replaced by an empty string; both loads cache on disk
            // and show their placeholder while loading or on error.
            Glide.with(itemView.img_logo.context)
                .load(item.company_retail_logo ?: "")
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_circle)
                .error(R.drawable.placeholder_circle)
                .into(itemView.img_logo)


            Glide.with(itemView.img_cover.context)
                .load(item.original_image ?: "")
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_list)
                .error(R.drawable.placeholder_list)
                .into(itemView.img_cover)

            // The click listener is replaced on every bind, so a recycled card always reports the
            // offer it currently shows.
            itemView.setOnClickListener { listener(item) }
        }
    }
}
