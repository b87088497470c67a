/*
 * Callbacks that tutorial slides use to make their host page or finish.
 */
package com.evvotec.view.tutorial

interface SliderListener {
    fun nextPage()
    fun lastPage()
    fun finishSlider()
    fun clickSlider(id: String)
    fun action(type: Int)
}
