/*
 * Shows one tutorial slide. The layout id and index arrive through the fragment arguments set by
 * newInstance, are read back in onCreate, and decide which layout onCreateView inflates.
 * onViewCreated takes the activity-scoped TutorialViewModel, so every page and the hosting
 * TutorialFragment share one instance, and then wires the slide's buttons to it. Next asks the
 * view model to move to the following index. On the final slide layout, Next and Close both end
 * the tutorial.
 */
package com.evvotec.presentation.load_information.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.repsol.repsolyou.R
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.util.textStyle

class PageFragment : Fragment() {
    var resource: Int = 0
    var position: Int = 0
    private lateinit var viewModel: TutorialViewModel

    private var btnNext: Button? = null
    private var btnClose: Button? = null
    private var tvText: TextView? = null

    companion object {
        fun newInstance(drawable: Int, position: Int): PageFragment {
            return PageFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("drawable", drawable)
                    putSerializable("position", position)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to 0 only when no arguments bundle was set, as with a fragment created without
        // newInstance.
        resource = arguments?.getInt("drawable") ?: 0
        position = arguments?.getInt("position") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(resource, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {
            val viewModelLoadFactory = ViewModelLoadFactory(it)
            // Scoped to the activity, so a tap on any page reaches the same view model that
            // TutorialFragment observes.
            viewModel = ViewModelProvider(it, viewModelLoadFactory).get(TutorialViewModel::class.java)
        }


        btnNext = view.findViewById<View>(R.id.btn_next) as Button
        btnClose = view.findViewById<View>(R.id.btn_close) as? Button
        tvText = view.findViewById<View>(R.id.tv_text) as? TextView
        tvText?.apply {
            // Passes the text set in the layout through textStyle and shows the result; an empty
            // string is used when the text is null.
            text = textStyle(text?.toString() ?: "")
        }
        btnClose?.setOnClickListener {
            viewModel.close()
        }
        // The last slide finishes the tutorial instead of advancing
        if (resource == com.evvotec.R.layout.view_slide3) {
            btnNext?.text = getString(com.evvotec.R.string.finish_slider)
            btnNext?.setOnClickListener {
                viewModel.close()
            }
        } else {
            btnNext?.setOnClickListener {
                // Pages are zero-based, so a tap on the first slide (index 0) asks for index 1.
                viewModel.next(position + 1)
            }
        }
    }
}
