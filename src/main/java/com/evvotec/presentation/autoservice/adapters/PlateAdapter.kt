/*
 * Shows a single-choice list of plates in which the chosen row gets the active selector image.
 * selected_position tracks the choice and starts at the first plate flagged is_selected. Each
 * click redraws the old and new rows and reports the plate, and binding writes the choice back
 * into the is_selected flags.
 */
package com.evvotec.presentation.autoservice.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.evvotec.R
import com.evvotec.models.Plate
import com.evvotec.util.inflate
import kotlinx.android.synthetic.main.rx_item_plate.view.*

class PlateAdapter(
    private var plates: List<Plate>
) :
    RecyclerView.Adapter<PlateAdapter.ViewHolder>() {



    private var onOnItemClickListener: ((Plate, Int) -> Unit)? = null

    // -1 means no row is chosen, so no bound position matches it.
    var selected_position: Int = -1

    init {
        selected_position = getPositionSelected(plates) ?: selected_position
    }

    // When no plate is flagged, find gives null and indexOf(null) gives -1. Null is returned only
    // for a null list, so in either case init leaves -1.
    private fun getPositionSelected(list: List<Plate>?): Int? {
        return list
            ?.let { it.indexOf(it.find { plate -> plate.is_selected }) }
    }

    override fun getItemCount(): Int {
        return plates.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(plates[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.rx_item_plate))
    }

    fun setOnItemClickListener(listener: ((Plate, Int) -> Unit)) {
        this.onOnItemClickListener = listener
    }

    private fun setCurrentList(plate: Plate, state: Boolean) {
        // Only the first plate with a matching description is updated. With state true, every
        // plate with another description is cleared, so binding B in [A, B, C] leaves only B
        // selected.
        plates.find { it.description == plate.description }?.let { it.is_selected = state }
        if (state) plates.forEach { if (it.description != plate.description) it.is_selected = false }
    }


    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        fun bind(plate: Plate, position: Int) {
            itemView.plateTextview?.text = plate.description

            if (selected_position == position) {
                itemView.selectorImageView.setImageResource(R.drawable.rx_circle_selector_active)
                setCurrentList(plate, true)
            } else {
                setCurrentList(plate, false)
                itemView.selectorImageView.setImageResource(R.drawable.rx_circle_selector_normal)
            }
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // NO_POSITION (-1) means the holder is no longer tied to a row, for example during
            // removal, so the click is ignored.
            if (adapterPosition == -1) return

            // The old position is notified before it is reassigned so that it rebinds with the
            // normal image.
            notifyItemChanged(selected_position)
            selected_position = adapterPosition
            notifyItemChanged(selected_position)
            onOnItemClickListener?.invoke(plates[adapterPosition], adapterPosition)

        }


    }
}
