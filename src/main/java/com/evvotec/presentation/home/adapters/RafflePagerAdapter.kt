/*
 * Supplies raffle cards to a RecyclerView-backed pager. Each card shows a title, an optional input
 * button and a cover image loaded through Glide. Button taps go to the constructor callback with
 * the raffle, its bound position, and true for input or false for skip. setupData replaces the
 * whole list, and removeItem drops one raffle and reports whether none remain.
 */
package com.evvotec.presentation.home.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.models.Raffle
import com.evvotec.util.inflate
import kotlinx.android.synthetic.main.item_slider_raffle.view.*

class RafflePagerAdapter(
    var listener: (Raffle, Int, Boolean) -> Unit
) : RecyclerView.Adapter<RafflePagerAdapter.ViewHolder>() {

    // Starts as an ArrayList, which removeItem depends on.
    var raffles: List<Raffle> = arrayListOf()

    override fun getItemCount(): Int {
        return raffles.size
    }

    fun removeItem(data: Raffle): Boolean {
        // The cast needs the current list to be an ArrayList at runtime, or it throws
        // ClassCastException. remove drops the first equal raffle and leaves the list unchanged if
        // none matches.
        raffles = (raffles as ArrayList<Raffle>).also { list: ArrayList<Raffle> -> list.remove(data) }
        notifyDataSetChanged()

        // True once the last card is gone, e.g. removing the only raffle of a one-item list.
        return raffles.isEmpty()
    }

    fun setupData(data: List<Raffle>) {
        raffles = data
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position passed on is the one current at bind time.
        holder.bind(raffles[position], position, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_slider_raffle))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(raffle: Raffle, position: Int, listenerItem: (Raffle, Int, Boolean) -> Unit) = with(itemView) {
            tv_title.text = raffle.name
            btn_input.visibility = if (raffle.show_input_button) View.VISIBLE else View.GONE
            btn_input.setOnClickListener {
                listenerItem(raffle, position, true)
            }
            btn_skip.setOnClickListener {
                listenerItem(raffle, position, false)
            }

            // The placeholder shows while loading and also replaces a failed load.
            Glide.with(img_cover.context)
                .load(raffle.image)
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_list)
                .error(R.drawable.placeholder_list)
                .into(img_cover)
        }
    }
}
