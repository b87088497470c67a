/*
 * Renders NavigationData items in a RecyclerView as title, row or divider views, with ListAdapter
 * diffing list updates through NavigationDiffCallback. getItemViewType maps each item's subtype to
 * a view-type code, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills it in. Tapping a row passes that row's key to the listener registered
 * through setOnRowItemClickListener.
 */
package com.evvotec.presentation.menu_drawer

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.util.inflate

class NavigationAdapter : ListAdapter<NavigationData, RecyclerView.ViewHolder>(NavigationDiffCallback()) {

    /**
     * getItemViewType and onCreateViewHolder share these codes, and both must agree for the casts
     * in onBindViewHolder to hold.
     */
    companion object {
        private const val ITEM_VIEW_TYPE_TITLE = 0
        private const val ITEM_VIEW_TYPE_ROW = 1
        private const val ITEM_VIEW_TYPE_DIVIDER = 2
    }

    override fun getItemViewType(position: Int): Int {
        return when(getItem(position)){
            is NavigationData.Row -> ITEM_VIEW_TYPE_ROW
            is NavigationData.Divider -> ITEM_VIEW_TYPE_DIVIDER
            is NavigationData.Title -> ITEM_VIEW_TYPE_TITLE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each holder was built from the view type of the item at this position, so its cast
        // matches; e.g. a Divider gives code 2, which creates a DividerHolder.
        when(holder){
            is RowHolder -> holder.bind(getItem(position) as NavigationData.Row, position)
            is TitleHolder -> holder.bind((getItem(position) as NavigationData.Title).title, position)
            is DividerHolder -> holder.bind(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_VIEW_TYPE_TITLE -> TitleHolder(parent.inflate(R.layout.item_drawer_title))
            ITEM_VIEW_TYPE_ROW -> RowHolder(parent.inflate(R.layout.item_drawer_row))
            ITEM_VIEW_TYPE_DIVIDER -> DividerHolder(parent.inflate(R.layout.item_drawer_divider))
            else -> throw ClassCastException("Unknown viewType $viewType")
        }
    }

    inner class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(row: NavigationData.Row, position: Int) = with(row){
            itemView.findViewById<AppCompatImageView>(R.id.iconImageView).setBackgroundResource(icon)
            itemView.findViewById<AppCompatTextView>(R.id.descriptionTextView).text = description
            // The listener field is read when the tap happens, so a listener set after binding
            // still applies; while it is null a tap does nothing.
            itemView.setOnClickListener {
                onRowItemClickListener?.invoke(key)
            }
        }

    }

    inner class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(title: String, position: Int){
            itemView.findViewById<AppCompatTextView>(R.id.titleTextview).text = title
        }
    }

    inner class DividerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int){

        }
    }

    private var onRowItemClickListener: ((String) -> Unit)? = null
    /**
     * Replaces any earlier listener; the String it receives is the tapped Row's key.
     */
    fun setOnRowItemClickListener(listener: (String) -> Unit) {
        this.onRowItemClickListener = listener
    }

    /**
     * Items match when their ids are equal, and contents match when their hash codes are equal;
     * Row and Title are data classes, so their hashes come from their constructor values.
     */
    class NavigationDiffCallback : DiffUtil.ItemCallback<NavigationData>() {
        override fun areItemsTheSame(oldItem: NavigationData, newItem: NavigationData) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: NavigationData, newItem: NavigationData) = oldItem.hashCode() == newItem.hashCode()
    }

}
