/*
 * Binds transactions into list rows. DiffUtil matches rows by transaction_code and rebinds them
 * when the transactions are no longer equal. The long-press listener sits in a field that can be
 * set at any time, because each row's handler reads it only when pressed. Each bind fills the
 * name, date, products, amount and status, with empty text for any missing value.
 */
package com.evvotec.presentation.transaction.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.Transaction
import com.evvotec.presentation.transaction.helper.StringToDate
import java.text.SimpleDateFormat
import java.util.Locale

/** The purchase history: one row per transaction; a long press opens its detail. */
class TransactionAdapter : ListAdapter<Transaction, TransactionAdapter.ViewHolder>(TransactionDiffCallback()) {

    /**
     * Stays null until set; a long press then does nothing but still consumes the event.
     */
    private var onLongItemClickListener: ((Transaction, Int) -> Unit)? = null

    fun setOnLongItemClickListener(listener: (Transaction, Int) -> Unit) {
        onLongItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.rx_item_transaction, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Texts and the long-press handler are set on every bind, so a recycled view keeps nothing
         * from its previous transaction.
         */
        fun bind(transaction: Transaction) = with(itemView) {
            findViewById<TextView>(R.id.tv_name).text = transaction.place?.name.orEmpty()
            // StringToDate reads only the leading year-month-day of created_at, which is then
            // shown as day/month/year. Text that does not parse as a date shows as empty.
            findViewById<TextView>(R.id.tv_date).text = StringToDate(transaction.created_at.orEmpty())
                ?.let { SimpleDateFormat("dd/MM/yyyy", Locale("es", "ES")).format(it) }.orEmpty()
            // Product names come from webhook_data unless that is missing or its names are empty;
            // response_data is used next.
            findViewById<TextView>(R.id.tv_products).text =
                transaction.webhook_data?.productsName?.ifEmpty { null } ?: transaction.response_data?.getProductsName().orEmpty()
            // A total of 25.5 shows as S/ 25.5, and a missing total leaves the cell blank.
            findViewById<TextView>(R.id.tv_amount).text =
                transaction.webhook_data?.invoice?.total_amount?.let { "S/ $it" }.orEmpty()
            findViewById<TextView>(R.id.tv_text).text = transaction.status.orEmpty()
            setOnLongClickListener {
                // The position is checked when the row is pressed, because the row may have been
                // removed or be in the middle of an update.
                if (adapterPosition != RecyclerView.NO_POSITION)
                    onLongItemClickListener?.invoke(getItem(adapterPosition), adapterPosition)
                // Returning true marks the long press as handled, with or without a listener.
                true
            }
        }
    }

    class TransactionDiffCallback : DiffUtil.ItemCallback<Transaction>() {
        override fun areItemsTheSame(oldItem: Transaction, newItem: Transaction): Boolean =
            oldItem.transaction_code == newItem.transaction_code

        override fun areContentsTheSame(oldItem: Transaction, newItem: Transaction): Boolean =
            oldItem == newItem
    }
}
