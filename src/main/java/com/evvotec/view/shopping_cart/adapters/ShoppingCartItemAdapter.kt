/*
 * Displays shopping cart products in a RecyclerView. Each row shows name, unit price, quantity and
 * image, with minus and plus buttons. The adapter owns the mutable items list, and its add, clear,
 * delete and set methods edit that list and notify the RecyclerView. Button taps go back through
 * the listener with the product, its bound position and an Action.
 */
package com.evvotec.view.shopping_cart.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.models.PaymentCartProduct
import com.evvotec.util.inflate

class ShoppingCartItemAdapter (var items: MutableList<PaymentCartProduct>,
                               private val listener: (PaymentCartProduct,Int,Action) -> Unit)
    : RecyclerView.Adapter<ShoppingCartItemAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
            = ViewHolder(parent.inflate(R.layout.item_shopping_cart_product))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position],position,listener)
    }

    override fun getItemCount(): Int =items.size

    fun additem(item:PaymentCartProduct) {
        items.add(item)
        notifyDataSetChanged()
    }

    fun additems(newItems : List<PaymentCartProduct>){
        this.items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun clear() {
        this.items.clear()
        notifyDataSetChanged()
    }

    /**
     * Removing an item shifts later positions, so the whole list is refreshed and rebound rows
     * pass their new positions to the listener.
     */
    fun deleteItem(position: Int) {
        items.removeAt(position)
        notifyDataSetChanged()
    }

    /**
     * A null item is ignored; otherwise only that row is redrawn. position must be inside the
     * list, or the assignment throws.
     */
    fun setItem(item:PaymentCartProduct?,position:Int){
        item?.let {
            items[position]=it
            notifyItemChanged(position)
        }

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind( item: PaymentCartProduct,position: Int,
                  listenerSelect: (PaymentCartProduct,Int,Action) -> Unit
                 ) = with(itemView) {
            findViewById<TextView>(R.id.tv_name).text = item.name
            // Price uses two decimals in the default locale after the prefix; for example,
            // unit_price 12.5 shows as "S/12.50" in a locale with a decimal point.
            findViewById<TextView>(R.id.tv_price).text ="S/" +"%.2f".format(item.unit_price)
            findViewById<TextView>(R.id.tv_num_items).text =item.quantity.toString()
            Glide.with(findViewById<ImageView>(R.id.iv_product).context)
                    .load(item.image)
                    .transition(GenericTransitionOptions.with(R.anim.fab_in))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_circle)
                    .error(R.drawable.placeholder_circle)
                    .into(findViewById<ImageView>(R.id.iv_product))

            // The item and position are captured at bind time and reach the listener unchanged
            // when tapped.
            findViewById<Button>(R.id.btn_less).setOnClickListener{listenerSelect(item,position,Action.LESS)}
            findViewById<Button>(R.id.btn_plus).setOnClickListener{listenerSelect(item,position,Action.PLUS)}


        }

    }
}
