/*
 * Shows coupons in a list adapter that diffs each submitted list with COUPON_COMPARATOR. Each row
 * shows the title and a validity range and reports taps to the listener, together with the
 * position it was bound at.
 */
package com.evvotec.presentation.coupons.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.evvotec.R
import com.evvotec.models.CouponList
import com.evvotec.util.inflate
import com.evvotec.util.toDateFromSimpleDate

class CouponsAdapter(
    private val listener: (coupon: CouponList, position: Int) -> Unit
) : ListAdapter<CouponList, CouponsAdapter.ViewHolder>(COUPON_COMPARATOR) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.rx_item_coupon))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position), position, listener)
    }

    companion object {
        private val COUPON_COMPARATOR = object : DiffUtil.ItemCallback<CouponList>() {
            // Rows are matched by uid, then redrawn only when the whole coupon differs under
            // equals.
            override fun areItemsTheSame(oldItem: CouponList, newItem: CouponList): Boolean {
                return oldItem.uid == newItem.uid
            }

            override fun areContentsTheSame(oldItem: CouponList, newItem: CouponList): Boolean {
                return oldItem == newItem
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: CouponList, position: Int, listener: (CouponList, Int) -> Unit) = with(itemView) {
            findViewById<TextView>(R.id.tv_title).text = item.title
            // A missing start or end date prints as "null", because the safe call yields null
            // inside the template.
            findViewById<TextView>(R.id.tv_dates).text =
                "Vigencia: ${item.start_date?.toDateFromSimpleDate()} al ${item.end_date?.toDateFromSimpleDate()}"
            // The listener receives the position captured when the row was bound.
            setOnClickListener { listener(item, position) }
        }
    }
}
