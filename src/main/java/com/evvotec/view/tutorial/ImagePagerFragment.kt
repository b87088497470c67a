/*
 * Shows one tutorial slide. newInstance stores a layout resource id under the "drawable" argument,
 * onCreate reads it back and onCreateView inflates it. onViewCreated then tints the slide body
 * with the default benefit program colour, restyles the optional text, and wires the next button
 * to the SliderListener that the adapter set. On view_slide3 the button finishes the tutorial
 * instead. Clicks do nothing while no listener is set.
 */
package com.evvotec.view.tutorial

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.repsol.repsolyou.R
import com.evvotec.base.BaseFragment
import com.evvotec.util.SessionManager
import com.evvotec.util.textStyle

class ImagePagerFragment : BaseFragment() {
    private var btnNext: Button? = null
    internal var resource: Int = 0

    private var sliderListener: SliderListener? = null

    private var tvText: TextView? = null

    private fun finishSlider() {
        if (sliderListener != null) {
            sliderListener!!.finishSlider()
        }
    }

    private fun nextSlider() {
        if (sliderListener != null) {
            sliderListener!!.nextPage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, resource stays 0 and that is the id passed to inflate.
        resource = if (arguments != null) arguments!!.getInt("drawable") else 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(resource, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val defaultBenefitProgram = SessionManager(activity as Context).defaultBenefitProgram
        btnNext = view.findViewById<View>(R.id.btn_next) as Button
        // The safe cast makes the text view optional: a slide without tv_text leaves tvText null
        // and skips the restyle.
        tvText = view.findViewById<View>(R.id.tv_text) as? TextView
        if (tvText != null) {
            tvText!!.text = (tvText?.text?.toString() ?: "").textStyle()
        }
        val rlBody = view.findViewById<RelativeLayout>(com.evvotec.R.id.rl_body)
        // The program colour is stored without an alpha component
        if (defaultBenefitProgram != null && defaultBenefitProgram.safeColor?.isNotEmpty() == true) {
            // A stored colour such as "1A2B3C" becomes "#FF1A2B3C", a fully opaque value for
            // parseColor.
            rlBody.setBackgroundColor(Color.parseColor("#FF" + defaultBenefitProgram.safeColor))
        }
        // Only the third slide relabels the button and ends the tutorial; every other layout moves
        // to the next page.
        if (resource == com.evvotec.R.layout.view_slide3) {
            btnNext?.text = getString(com.evvotec.R.string.finish_slider)
            btnNext?.setOnClickListener { finishSlider() }
        } else {
            btnNext?.setOnClickListener { nextSlider() }
        }
    }

    fun setSliderListener(sliderListener: SliderListener) {
        this.sliderListener = sliderListener
    }

    companion object {
        fun newInstance(drawable: Int): ImagePagerFragment {
            val fragment = ImagePagerFragment()
            val args = Bundle()
            // This is stored as a serializable Integer, and getInt in onCreate reads the same
            // value back.
            args.putSerializable("drawable", drawable)
            fragment.arguments = args
            return fragment
        }
    }
}
