/*
 * Shows a fixed list of Navigation entries as rows with an icon and a description, and reports the
 * tapped entry to one listener set through setOnItemClickListener.
 */
package com.evvotec.presentation.places.adapter

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.Navigation
import com.evvotec.util.inflate

class NavigationAdapter(var navigations: List<Navigation>) : RecyclerView.Adapter<NavigationAdapter.ViewHolder>() {

    /**
     * Read when a row is tapped, not at bind time, so a listener set after binding still gets
     * clicks; while null, taps do nothing.
     */
    private var onItemClickListener: ((Navigation) -> Unit)? = null

    override fun getItemCount() = navigations.size

    fun setOnItemClickListener(listener: (Navigation) -> Unit) {
        onItemClickListener = listener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(navigations[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.rx_item_navigation))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(navigation: Navigation) {
            // The icon resource is set as the view background, not as the image source.
            itemView.findViewById<AppCompatImageView>(R.id.iconImageView).setBackgroundResource(navigation.icon)
            itemView.findViewById<AppCompatTextView>(R.id.descriptionTextView).text = navigation.description
            itemView.setOnClickListener {
                onItemClickListener?.invoke(navigation)
            }
        }
    }
}
