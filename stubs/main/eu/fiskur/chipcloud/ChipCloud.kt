// Stands in for eu.fiskur.chipcloud.ChipCloud (ChipCloud, not served): a wrapping cloud of toggleable chips.
// Only the members the app calls; the flow layout and the chips are material's ChipGroup and Chip.
package eu.fiskur.chipcloud

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class ChipCloud @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ChipGroup(context, attrs) {

    private var chipListener: ChipListener? = null

    fun setChipListener(listener: ChipListener) {
        chipListener = listener
    }

    /** Adds one checkable chip per label; toggling chip i tells the listener i. */
    fun addChips(labels: Array<String?>) {
        for (label in labels) {
            val index = childCount
            addView(Chip(context).apply {
                text = label
                isCheckable = true
                setOnCheckedChangeListener { _, checked ->
                    if (checked) chipListener?.chipSelected(index) else chipListener?.chipDeselected(index)
                }
            })
        }
    }
}
