/*
 * Lists Locality_DTO entries in item_search rows and reports the tapped row's entry through an
 * OnSuccessClickObject callback. onBindViewHolder stores each entry in its row's view tag, and the
 * holder's single click listener reads that tag back, so a recycled row reports the entry it was
 * last bound to. Entries can be added one at a time with add, removed with clear, or replaced
 * wholesale with setItems.
 */
package com.evvotec.view.search.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.base.OnSuccessClickObject
import com.evvotec.models.Locality_DTO

class LocalityAdapter(private var dtos: ArrayList<Locality_DTO>,
                      private val onSuccessClickObject: OnSuccessClickObject<Locality_DTO>) : RecyclerView.Adapter<LocalityAdapter.ViewHolder>() {

    /**
     * The new entry is appended, so its position is size minus one: with two entries already
     * present it lands at index 2, and only that row is announced.
     */
    fun add(dto: Locality_DTO) {
        dtos.add(dto)
        notifyItemInserted(dtos.size - 1)
    }

    fun clear() {
        dtos.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = dtos.size

    /**
     * Ids follow positions, not entries: with 3 rows the ids are 0, 1 and 2.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * Keeps the given list by reference, so later changes the caller makes to it show only after
     * another notify call.
     */
    fun setItems(items: ArrayList<Locality_DTO>) {
        dtos = items
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dto = dtos[position]
        holder.tv_search.text = dto.name
        // This tag is the only link from a row to its entry; onClick casts it back.
        holder.itemView.tag = dto
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search, parent, false)
        return ViewHolder(view, onSuccessClickObject)
    }

    /**
     * One holder acts as its row's click listener for its whole life, set up once in init.
     */
    class ViewHolder(itemView: View, private val onSuccessClickObject: OnSuccessClickObject<Locality_DTO>) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var tv_search: TextView

        init {
            itemView.setOnClickListener(this)
            tv_search = itemView.findViewById<View>(com.repsol.repsolyou.R.id.tv_search) as TextView
        }

        override fun onClick(view: View) {
            onSuccessClickObject.onClickObject(view.tag as Locality_DTO)
        }
    }

}
