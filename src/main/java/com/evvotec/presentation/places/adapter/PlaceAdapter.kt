/*
 * Shows a list of Place rows in a RecyclerView, each inflated from one layout and filled by
 * ViewHolder.bind. Row taps go to a single caller-set listener, tagged GO_DIALOG for the go-to
 * button or GO_DETAIL for the card.
 */
package com.evvotec.presentation.places.adapter

import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.evvotec.R
import com.evvotec.models.Place
import com.evvotec.util.inflate

import kotlinx.android.synthetic.main.rx_item_detail_place.view.*

class PlaceAdapter : RecyclerView.Adapter<PlaceAdapter.ViewHolder>() {
    companion object {
        val GO_DIALOG = 0
        val GO_DETAIL = 1
    }

    private var onItemClickListener: ((Place, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (Place, Int) -> Unit) {
        this.onItemClickListener = listener
    }

    // Must be set through submitList before the RecyclerView asks for its size, as reading an
    // unset lateinit throws.
    lateinit var list: List<Place>

    fun submitList(list: List<Place>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent.inflate(R.layout.rx_item_detail_place))

    override fun getItemCount() = list.size


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(place: Place) = with(itemView) {
            tv_name?.text = place.name
            tv_address?.text = place.address?.capitalize()
            // Both branches set visibility because a recycled row keeps the previous place's
            // state; an empty schedule hides both the title and the text.
            if (place.scheduleText.isEmpty()) {
                tv_schedule_title?.isVisible = false
                tv_schedule?.isVisible = false
            } else {
                tv_schedule_title?.isVisible = true
                tv_schedule?.isVisible = true
                tv_schedule?.text = place.scheduleText
            }

            // Reattached on each bind so the click captures the current place; with no listener
            // set, taps do nothing.
            btn_go_to?.setOnClickListener {
                onItemClickListener?.invoke(place, GO_DIALOG)
            }

            card_detail_place?.setOnClickListener {
                onItemClickListener?.invoke(place, GO_DETAIL)
            }
        }
    }


}
