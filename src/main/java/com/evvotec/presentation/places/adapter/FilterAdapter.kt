package com.evvotec.presentation.places.adapter

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.Filter
import com.evvotec.presentation.places.helper.FilterData
import com.evvotec.util.inflate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FilterAdapter(var filterList: Map<String, List<Filter>>) : ListAdapter<FilterData, RecyclerView.ViewHolder>(FilterDiffCallback()) {
    /**
     * Coroutine scope to populate the RecyclerView data in a background thread
     */
    private val adapterScope = CoroutineScope(Dispatchers.Default)

    companion object {
        private const val ITEM_VIEW_TYPE_HEADER = 0
        private const val ITEM_VIEW_TYPE_DATA = 1
    }

    init {
        addHeaderAndSubmitlist(filterList)
    }

    /**
     * Function in charge of transforming the list of filters into
     * headers and sub items
     */
    private fun addHeaderAndSubmitlist(filterList: Map<String, List<Filter>>) {
        adapterScope.launch {
            // New intermediate list
            val items = mutableListOf<FilterData>()

            filterList.keys.forEach { header ->
                val filters = filterList.getValue(header)

                // Headers with zero elements are not added
                if(filters.isNotEmpty()) {
                    items.add(FilterData.Header(header))
                    filters.forEach { filter ->
                        filter.header = header
                        items.add(FilterData.Item(filter))
                    }
                }
            }
            // Transition to main thread
            withContext(Dispatchers.Main) {
                submitList(items)
            }
        }
    }

    /**
     * Determines the type of item in the list
     */
    override fun getItemViewType(position: Int): Int {
        return when(getItem(position)) {
            is FilterData.Header -> ITEM_VIEW_TYPE_HEADER
            is FilterData.Item -> ITEM_VIEW_TYPE_DATA
        }
    }

    /**
     * Check if the view is and item or a header and bind its values
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is HeaderHolder -> {
                val item = getItem(position) as FilterData.Header
                holder.bind(item.description)
            }
            is DataHolder -> {
                val item = getItem(position) as FilterData.Item
                holder.bind(item.filter, position)
            }
        }
    }

    /**
     * Check the view type and instantiate it
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            ITEM_VIEW_TYPE_HEADER -> HeaderHolder(parent.inflate(R.layout.rx_item_filter_header))
            ITEM_VIEW_TYPE_DATA -> DataHolder(parent.inflate(R.layout.rx_item_filter_data))
            else -> throw ClassCastException("Unknown viewType ${viewType}")
        }
    }

    /**
     * Header view holder
     */
    inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(header: String) {
            itemView.findViewById<AppCompatTextView>(R.id.headerTextview).text = header
        }
    }

    /**
     * Data view holder
     */
    inner class DataHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(filter: Filter, position: Int) {
            itemView.findViewById<AppCompatTextView>(R.id.descriptionTextview).text = filter.description
            // Update the filter selected state
            if (filter.selected) {
                itemView.findViewById<AppCompatImageView>(R.id.selectorImageView).setImageResource(R.drawable.rx_circle_selector_active)
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.selectorImageView).setImageResource(R.drawable.rx_circle_selector_normal)
            }
            // Change the filter state plus the state in the data source
            itemView.setOnClickListener {
                filter.selected = !filter.selected

                val match = filterList[filter.header]?.firstOrNull { it.key == filter.key }
                match?.selected = filter.selected

                // Update the filter selected value
                notifyItemChanged(position)

                // If it is the autoservicio filter, we need to be sure only one option can be selected
                if (filter.header == "Autoservicio") {
                    if (filter.key.contains("YES")) {
                        // If is yes, then find the no option and deselect it
                        val noFilter = filterList["Autoservicio"]?.firstOrNull { it.key.contains("NO") }
                        noFilter?.selected = false
                        // Update state in the data list
                        val item = getItem(position + 1) as FilterData.Item
                        item.filter.selected = false
                        notifyItemChanged(position + 1)
                    } else {
                        // If it is no, then find the yes option and deselect it
                        val yesFilter = filterList["Autoservicio"]?.firstOrNull { it.key.contains("YES") }
                        yesFilter?.selected = false
                        // Update state in the data list
                        val item = getItem(position - 1) as FilterData.Item
                        item.filter.selected = false
                        notifyItemChanged(position - 1)
                    }
                }
            }
        }
    }

    /**
     * Allows the RecyclerView to determine which items have changed
     * and which items have not
     */
    class FilterDiffCallback : DiffUtil.ItemCallback<FilterData>() {
        override fun areItemsTheSame(oldItem: FilterData, newItem: FilterData): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: FilterData, newItem: FilterData): Boolean {
            return oldItem.hashCode() == newItem.hashCode()
        }
    }
}
