// Stands in for eu.fiskur.chipcloud.ChipListener (ChipCloud, not served): told which chip was toggled.
package eu.fiskur.chipcloud

interface ChipListener {
    fun chipSelected(index: Int)
    fun chipDeselected(index: Int)
}
