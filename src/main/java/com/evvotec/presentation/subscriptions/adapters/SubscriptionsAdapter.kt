/*
 * Shows a paged list of subscription summaries in a RecyclerView, one row per item with its date,
 * days, delivery window, products and a status label. The paging library feeds pages into the
 * adapter, and the DiffUtil callback in the companion decides which rows changed. Each bind fills
 * the ViewHolder's text views from one item. Every item-count query is also passed to
 * callbackCount. Tapping the status label hands the item and its bound position to listener.
 */
package com.evvotec.presentation.subscriptions.adapters

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.data.handlers.SubscriptionResume
import com.evvotec.util.hourFormat
import com.evvotec.util.inflate
import com.evvotec.util.toDate

class SubscriptionsAdapter(private val listener: (SubscriptionResume, Int) -> Unit, private val callbackCount: (Int) -> Unit) : PagedListAdapter<SubscriptionResume, SubscriptionsAdapter.ViewHolder>(
    SUBSCRIPTION_COMPARATOR
) {

    override fun getItemCount(): Int {
        // This reports the count on every query the RecyclerView makes, so the callback runs often
        // and may get the same value many times.
        callbackCount(super.getItemCount())
        return super.getItemCount()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val subscription = getItem(position)

        // getItem returns null for a placeholder that is not loaded yet; such a holder is not
        // rebound and keeps whatever it last showed.
        subscription?.let { holder.bind(it, position, listener) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.rx_item_subscription));
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        @SuppressLint("SetTextI18n")
        fun bind(subscription: SubscriptionResume?, position: Int, listener: (SubscriptionResume, Int) -> Unit) =
            itemView.let { itemView ->
                subscription?.let { subscriptionItem ->
                    itemView.findViewById<TextView>(R.id.tv_date)?.let { tv_date ->
                        tv_date.visibility = View.VISIBLE
                        tv_date.text = subscriptionItem.created_at?.toDate().toString()
                    }
                    itemView.findViewById<TextView>(R.id.tv_days)?.let { tv_days ->
                        tv_days.visibility = View.VISIBLE
                        tv_days.text = subscriptionItem.days
                    }
                    itemView.findViewById<TextView>(R.id.tv_schedule)?.let { tv_schedule ->
                        tv_schedule.visibility = View.VISIBLE
                        tv_schedule.text =
                            "De ${subscriptionItem.delivery_scheduled_starts?.hourFormat()} a ${subscriptionItem.delivery_scheduled_ends?.hourFormat()}"
                    }
                    itemView.findViewById<TextView>(R.id.tv_products)?.let { textView ->
                        textView.visibility = View.VISIBLE
                        textView.text = subscriptionItem.productsStr
                    }

                    // Both branches set the text and colour because holders are reused; otherwise
                    // a row bound after a cancelled one would keep the red Cancelado.
                    subscriptionItem.canceled_at?.let {
                        itemView.findViewById<TextView>(R.id.tv_see).text = "Cancelado"
                        itemView.findViewById<TextView>(R.id.tv_see)
                            .setTextColor(itemView.resources.getColor(R.color.red_color))
                    } ?: run {
                        itemView.findViewById<TextView>(R.id.tv_see).text = "Ver"
                        itemView.findViewById<TextView>(R.id.tv_see)
                            .setTextColor(itemView.resources.getColor(R.color.primary))
                    }

                    // The position given to listener is the one captured at this bind, not looked
                    // up when the click happens.
                    itemView.findViewById<TextView>(R.id.tv_see)?.setOnClickListener {
                        listener(subscriptionItem, position)
                    }
                }
            }
    }

    companion object {

        /**
         * Rows are matched by uid, so a moved item keeps its holder; areContentsTheSame then uses
         * equals to decide whether to rebind it.
         */
        private val SUBSCRIPTION_COMPARATOR = object : DiffUtil.ItemCallback<SubscriptionResume>() {

            override fun areItemsTheSame(oldItem: SubscriptionResume, newItem: SubscriptionResume): Boolean =
                oldItem.uid == newItem.uid

            override fun areContentsTheSame(oldItem: SubscriptionResume, newItem: SubscriptionResume): Boolean =
                oldItem == newItem
        }
    }
}
