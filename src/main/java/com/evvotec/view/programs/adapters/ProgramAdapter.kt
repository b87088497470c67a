/*
 * Shows benefit programs in a RecyclerView, one row per program with its company logo, its name
 * and an add button. The adapter owns the list and changes it in place. The bulk helpers redraw
 * every row, while programAdded changes one item's flag and redraws only that row. A button click
 * passes the item and its current added state to the listener supplied by the caller, which
 * decides what happens next.
 */
package com.evvotec.view.programs.adapters

import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.evvotec.R
import com.evvotec.models.BenefitProgramResume
import com.evvotec.util.inflate

import kotlinx.android.synthetic.main.item_program.view.*

class ProgramAdapter(
    var items: MutableList<BenefitProgramResume>,
    var actionTitle: String,
    private val listener: (add: Boolean, benefit: BenefitProgramResume) -> Unit
) : androidx.recyclerview.widget.RecyclerView.Adapter<ProgramAdapter.ViewHolder>() {

    fun additem(item: BenefitProgramResume) {
        this.items.add(item)
        notifyDataSetChanged()
    }

    fun additems(newItems: List<BenefitProgramResume>) {
        this.items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun clear() {
        this.items.clear()
        notifyDataSetChanged()
    }

    fun deleteItem(uid: String) {
        // Removes every item with the matching uid, so all duplicates go at once.
        this.items.removeAll { it.uid == uid }
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_program))
    }

    fun programAdded(uid: String, added: Boolean) {
        try {
            var item: BenefitProgramResume? = null
            var pos: Int = 0
            // Scans the whole list; if several items share the uid, the last match is the one that
            // gets updated.
            this.items.forEachIndexed { index, benefitProgram ->
                if (benefitProgram.uid == uid) {
                    pos = index
                    item = benefitProgram
                }
            }
            if (item != null) {
                item!!.added = added
                this.items[pos] = item!!
                // Only the changed row is rebound, so the rest of the list is not redrawn.
                notifyItemChanged(pos)
            }
        } catch (e: Exception) {

        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.bind(items[position], actionTitle, listener)
    }

    class ViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        fun bind(
            item: BenefitProgramResume,
            actionTitle: String,
            listener: (add: Boolean, benefit: BenefitProgramResume) -> Unit
        ) = with(itemView) {

            // Glide shows the circle placeholder while the logo loads, and also when the logo is
            // null or fails to load.
            Glide.with(itemView.img_logo.context)
            .load(item.company?.logo)
            .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .placeholder(R.drawable.placeholder_circle)
                .error(R.drawable.placeholder_circle)
                .into(itemView.img_logo)

            if (item.added) {
                itemView.btn_added.setBackgroundResource(R.drawable.button_circle_added)
            } else
                itemView.btn_added.setBackgroundResource(R.drawable.button_circle)

            itemView.tv_name.text = item.name

            // added is read when the button is clicked, not when the row is bound, so the
            // listener sees the item's current flag.
            itemView.btn_added.setOnClickListener { listener(item.added, item) }


        }
    }
}
