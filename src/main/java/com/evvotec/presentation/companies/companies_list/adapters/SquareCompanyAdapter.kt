/*
 * Backs a RecyclerView list of companies. Each row is inflated from rx_item_company and shows the
 * company name and its logo, which Glide loads. A tap on the logo passes that Company to the
 * listener given at construction. The list can be replaced, appended to, emptied or filtered by
 * uid, and each such change calls notifyDataSetChanged, so every visible row rebinds.
 */
package com.evvotec.presentation.companies.companies_list.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.models.Company
import com.evvotec.util.inflate
import kotlinx.android.synthetic.main.rx_item_company.view.*

class SquareCompanyAdapter(var items: MutableList<Company>,
                           private val listener: (Company) -> Unit) : RecyclerView.Adapter<SquareCompanyAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    // Keeps the caller's list object itself, so later add, clear or delete calls here also change
    // that same list, as seen by whoever else holds it.
    fun setItemsList(list:MutableList<Company>){
        this.items = list
        notifyDataSetChanged()
    }

    fun addItem(item: Company){
        this.items.add(item)
        notifyDataSetChanged()
    }

    fun addItems(newItems: List<Company>){
        this.items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun clear(){
        this.items.clear()
        notifyDataSetChanged()
    }

    // Removes every entry whose uid matches, so duplicates all go. When nothing matches, the list
    // is left as it was but is still fully refreshed.
    fun deleteItem(uid: String){
        this.items.removeAll { it.uid == uid }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.rx_item_company))
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Logo and name views are looked up on the row view through safe calls, so a missing view
         * just skips its part. Only the logo, not the whole row, reacts to taps.
         */
        fun bind(item: Company, listener: (Company) -> Unit) = with(itemView) {
            img_cover?.run {
                Glide.with(img_cover.context)
                        .load(item.logo)
                        .centerCrop()
                        .transition(GenericTransitionOptions.with(R.anim.fab_in))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.placeholder_circle)
                        .error(R.drawable.placeholder_circle)
                        .into(img_cover)
            }
            tv_name?.apply { this.text = item.name }
            img_cover?.run { setOnClickListener { listener(item) } }
        }

    }

}
