/*
 * Lists stations with their name and address. A tapped row's Place is forwarded to the listener
 * set through setOnItemClickListener, and taps before that do nothing.
 */
package com.evvotec.presentation.home.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.Place
import com.evvotec.util.inflate
import kotlinx.android.synthetic.main.rx_item_station.view.*

class StationAdapter(var stations: List<Place>) : RecyclerView.Adapter<StationAdapter.ViewHolder>() {

    private var onItemClickListener: ((Place) -> Unit)? = null

    // Counts the current stations list, which is a public var and can be swapped from outside.
    override fun getItemCount(): Int = stations.size

    fun setOnItemClickListener(listener: ((Place) -> Unit)) {
        onItemClickListener = listener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(stations[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.rx_item_station))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(station: Place, position: Int) = with(itemView) {
            nameTextview.text = station.name
            addressTextview.text = station.address

            // Each bind installs a fresh handler, so a recycled row reports the station it now
            // shows.
            setOnClickListener {
                onItemClickListener?.invoke(station)
            }
        }
    }
}
