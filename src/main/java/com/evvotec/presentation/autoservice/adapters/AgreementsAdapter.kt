/*
 * Shows agreement texts in a RecyclerView, one row per AgreementsItem, with each holder inflated
 * from rx_item_agreements. Binding writes the item's content into the row's text view and, on
 * Android O and later, justifies it between words.
 */
package com.evvotec.presentation.autoservice.adapters

import android.os.Build
import android.text.Layout
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.evvotec.R
import com.evvotec.util.inflate
import kotlinx.android.synthetic.main.rx_item_agreements.view.*

class AgreementsAdapter(
    public var items: List<AgreementsItem>,
    private val listener: (AgreementsItem) -> Unit
) : RecyclerView.Adapter<AgreementsAdapter.ViewHolder>()  {
    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent.inflate(R.layout.rx_item_agreements))

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: AgreementsItem, listener: (AgreementsItem) -> Unit) = with(itemView) {

            text?.text = item.content

            // justificationMode exists only from API 26 (O), so on older devices the text keeps
            // the default alignment.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                text?.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
            }
        }
    }
}
