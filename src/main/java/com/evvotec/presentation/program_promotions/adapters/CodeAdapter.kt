/*
 * Shows a fixed list of external codes in a RecyclerView, one text row per code, and reports taps
 * through one optional listener. Rows look the listener up only when clicked, so it can be set
 * before or after binding; with none set, taps do nothing.
 */
package com.evvotec.presentation.program_promotions.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvotec.R
import com.evvotec.models.ExternalCode
import com.evvotec.util.inflate

class CodeAdapter(val codes: List<ExternalCode>) :
        RecyclerView.Adapter<CodeAdapter.CodeViewHolder>() {

    override fun getItemCount() = codes.size

    private var onCodeClickListener: ((ExternalCode) -> Unit)? = null

    fun setOnCodeClickListener(listener: (ExternalCode) -> Unit) {
        this.onCodeClickListener = listener
    }

    override fun onBindViewHolder(holder: CodeViewHolder, position: Int) {
        holder.bind(codes[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CodeViewHolder(parent.inflate(R.layout.rx_item_code_promotion))

    inner class CodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(code: ExternalCode) {
            itemView.findViewById<TextView>(R.id.codeTextview).text = code.code
            // The click handler is replaced on every bind, so a recycled row reports the code it
            // currently shows.
            itemView.setOnClickListener {
                onCodeClickListener?.invoke(code)
            }
        }
    }

}
