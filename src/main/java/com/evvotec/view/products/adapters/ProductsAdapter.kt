/*
 * Shows a list of Product objects in a RecyclerView, one row per item built from the item_product
 * layout. Each row shows the title, the unit price with two decimals and an image that Glide
 * loads. Tapping a row passes that row's Product to the listener given to the constructor. The add
 * and clear methods change the shared items list and then redraw the whole list.
 */
package com.evvotec.view.products.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.models.Product
import com.evvotec.util.inflate
import kotlinx.android.synthetic.main.item_product.view.*

class ProductsAdapter(
        var items: MutableList<Product>,
        private val listener: (Product) -> Unit
) : RecyclerView.Adapter<ProductsAdapter.ViewHolder>() {

    // notifyDataSetChanged rebinds every visible row, not just the one appended, because no
    // position is reported.
    fun additem(item: Product) {
        items.add(item)
        this.notifyDataSetChanged()
    }

    fun additems(newItems: List<Product>) {

        items.addAll(newItems)
        this.notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bind(items[position], listener)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent.inflate(R.layout.item_product))

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: Product, listenerSelect: (Product) -> Unit) = with(itemView) {

            tv_name.text = item.title
            // String.format uses the default locale, so 12.5 becomes "S/12.50", or "S/12,50" where
            // the comma is the decimal separator.
            tv_price.text = "S/" + String.format("%.2f", item.unit_price)
            Glide.with(itemView.iv_product.context)
                    .load(item.image)
                    .transition(GenericTransitionOptions.with(R.anim.fab_in))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_circle)
                    .error(R.drawable.placeholder_circle)
                    .into(itemView.iv_product)

            // Rows are recycled, so each bind replaces the click listener with one that holds the
            // row's current item.
            setOnClickListener { listenerSelect.invoke(item) }
        }
    }
}
