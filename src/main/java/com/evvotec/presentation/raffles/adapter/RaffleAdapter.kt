/*
 * Shows a paged list of raffles, with one of two card layouts per item depending on whether the
 * user already participates. Pages are diffed by uid for identity and by full equality for
 * content. Every item-count query reports the count to callbackCount. Each bind wires the card's
 * input button to the listener with the raffle and its adapter position.
 */
package com.evvotec.presentation.raffles.adapter

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.View
import android.view.ViewGroup

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.models.Raffle
import com.evvotec.presentation.transaction.helper.StringToDate
import com.evvotec.util.inflate
import com.evvotec.util.toDateFromSimpleDate
import kotlinx.android.synthetic.main.rx_item_raffle.view.*

import java.util.Date

class RaffleAdapter(
    private val listener: (raffle: Raffle, position: Int) -> Unit,
    private val callbackCount: (Int) -> Unit
) : PagedListAdapter<Raffle, RaffleAdapter.ViewHolder>(RAFFLE_COMPARATOR) {


    /**
     * RecyclerView queries the count often, so callbackCount fires repeatedly with the same value,
     * not once per change; it must stay cheap and tolerate duplicate calls.
     */
    override fun getItemCount(): Int {
        callbackCount(super.getItemCount())
        return super.getItemCount()
    }

    /**
     * Rebinds the single row at position through onBindViewHolder without touching the rest of the
     * list.
     */
    fun seeItem(position: Int){
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        if (item != null) {
            holder.bind(item, position, listener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.rx_item_raffle))
    }

    companion object {
        /**
         * Two raffles are the same item when their uid matches; the row is redrawn only when data
         * equality (==) also differs. For example, same uid with a changed name gives an in-place
         * update rather than a move.
         */
        private val RAFFLE_COMPARATOR = object : DiffUtil.ItemCallback<Raffle>() {
            override fun areContentsTheSame(oldItem: Raffle, newItem: Raffle): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: Raffle, newItem: Raffle): Boolean {
                return oldItem.uid == newItem.uid
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: Raffle? , position: Int,  listener: (raffle: Raffle, position: Int) -> Unit) =
            itemView.run {
                // Both branches set the cover filter and alpha and flip both containers. Recycled
                // holders may carry the other branch's state, so each branch has to set them
                // itself.
                if(item!!.is_participating){
                    view_raffle_not_participant.visibility = View.GONE
                    view_raffle_participant.visibility = View.VISIBLE

                    tv_name_raffle.text = item.name

                    // The !! calls throw if a participating raffle lacks any of its three dates; a
                    // non-null string can still yield null here, which the checks below handle.
                    val startDate = StringToDate(item.start_date!!)
                    val endDate = StringToDate(item.end_date!!)
                    val raffleDate = StringToDate(item.raffle_date!!)

                    if(startDate != null && endDate != null){
                        tv_valid_date.text = "Vigencia: ${item.start_date.toDateFromSimpleDate()} al ${item.end_date.toDateFromSimpleDate()}"

                        val dateNow = Date()
                        // compareTo is negative while now is before endDate, so the registration
                        // label and date use the primary color while the raffle is still running
                        // and dark grey once it has ended, including the exact end instant.
                        val dif = dateNow.compareTo(endDate)

                        if(dif < 0){
                            tv_register_label.setTextColor(resources.getColor(R.color.btn_primary))
                            tv_date_raffle.setTextColor(resources.getColor(R.color.btn_primary))
                        }else{
                            tv_register_label.setTextColor(resources.getColor(R.color.dark_grey))
                            tv_date_raffle.setTextColor(resources.getColor(R.color.dark_grey))
                        }
                    }

                    // The draw-date line is hidden when its date does not parse, so a stale text
                    // from a recycled row is never shown.
                    tv_date_raffle.visibility = if(raffleDate != null) View.VISIBLE else View.GONE

                    if(raffleDate != null){
                        tv_date_raffle.text = "Fecha de sorteo: ${item.raffle_date.toDateFromSimpleDate()}"
                    }

                    // Raffles the user already joined get a greyed-out, half-transparent cover
                    val matrix = ColorMatrix()
                    matrix.setSaturation(0F)

                    val filter = ColorMatrixColorFilter(matrix)
                    img_cover.colorFilter = filter
                    // 128 of 255 gives roughly half opacity.
                    img_cover.imageAlpha = 128

                }else {
                    // Undo the grayscale filter and 128 alpha that a recycled participating row
                    // may have left on the cover.
                    img_cover.colorFilter = null
                    img_cover.imageAlpha = 255
                    view_raffle_not_participant.visibility = View.VISIBLE
                    view_raffle_participant.visibility = View.GONE

                    tv_title.text = item.name
                    // The listener is attached even when the button is hidden; it captures the
                    // position from bind time, so a later shift in the list without rebinding
                    // reports the old position.
                    btn_input.visibility = if(item.show_input_button) View.VISIBLE else View.GONE
                    btn_input.setOnClickListener {
                        listener(item, position)
                    }
                    // The image is loaded only for non-participating cards, using the shared
                    // placeholder both while loading and on error.
                    Glide.with(img_cover_bg.context)
                        .load(item.image)
                        .centerCrop()
                        .transition(GenericTransitionOptions.with(R.anim.fab_in))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.placeholder_list)
                        .error(R.drawable.placeholder_list)
                        .into(img_cover_bg)
                }
            }
    }

}
