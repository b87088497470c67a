/*
 * A RecyclerView adapter that shows benefit program summaries as square cards, each with a cover
 * image, a title and, when the member has a level, a points progress bar. Every mutator changes
 * the shared backing list and then calls notifyDataSetChanged, so the whole list is rebound
 * instead of animating single rows. onBindViewHolder passes each item, together with actionTitle
 * and the callback, to the ViewHolder. Tapping a cover calls the callback with false and the item.
 */
package com.evvotec.view.programs.adapters

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R
import com.evvotec.models.BenefitProgramResume
import com.evvotec.util.inflate
import kotlinx.android.synthetic.main.item_program_square.view.*

class SquareProgramAdapter(var items: MutableList<BenefitProgramResume>, var actionTitle: String, private val listener: ((Boolean, BenefitProgramResume) -> Unit)) : RecyclerView.Adapter<SquareProgramAdapter.ViewHolder>() {



    fun additem(item: BenefitProgramResume) {
        items.add(item)
        notifyDataSetChanged()
    }

    fun additems(newItems: List<BenefitProgramResume>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun deleteItem(uid: String) {
        // Removes every item whose uid matches, so duplicates all go; if nothing matches, the list
        // is unchanged but still fully rebound.
        items.removeAll { it.uid == uid }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_program_square))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, this.actionTitle, listener)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: BenefitProgramResume, actionTitle: String, listener: (Boolean, BenefitProgramResume) -> Unit) {
            // Loads the company cover, or the logo when the cover is null, and shows the circle
            // placeholder while loading and on failure.
            Glide.with(itemView.img_cover.context)
                    .load(item.company?.cover ?: item.company?.logo)
                    .centerCrop()
                    .transition(GenericTransitionOptions.with(R.anim.fab_in))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_circle)
                    .error(R.drawable.placeholder_circle)
                    .into(itemView.img_cover)

            if (item.member?.level != null) {
                itemView.ll_level.visibility = View.VISIBLE
                // A missing or zero max falls back to 1 to avoid dividing by zero
                itemView.progressBarLevels.progress = (item.member?.points ?: 0) * itemView.progressBarLevels.max / (item.member?.level?.max_points?.takeIf { it > 0 } ?: 1)
                // mutate() gives this bar its own drawable state, so tinting or level changes
                // don't leak into other views that share the same drawable.
                val progressDrawable: Drawable = itemView.progressBarLevels.progressDrawable.mutate()
                itemView.progressBarLevels.progressDrawable = progressDrawable
                itemView.tv_points_program.text = "${item.member?.points ?: 0} PTS"
            } else {
                // Recycled holders may still show a level from an earlier item, so the row must be
                // hidden explicitly.
                itemView.ll_level.visibility = View.GONE
            }

            itemView.tv_title.text = item.name

            itemView.img_cover.setOnClickListener{
                listener(false, item)
            }

        }
    }
}
