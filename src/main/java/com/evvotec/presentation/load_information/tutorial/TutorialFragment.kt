/*
 * Hosts the tutorial: a ViewPager2 fed by CollectionAdapter with three slide layouts, plus the
 * activity-scoped TutorialViewModel that the pages report to. It observes the view model's state,
 * turning NEXT into a page change and FINISH into leaving the tutorial. The destination on FINISH
 * depends on the stored App. Multisite apps go to the companies list. Otherwise navigation goes
 * either home or to a restarted MainActivity in a fresh task. The toolbar is hidden through the
 * shared BaseMainViewModel when the view is created and again on every resume.
 */
package com.evvotec.presentation.load_information.tutorial

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2

import com.evvotec.R
import com.evvotec.application.BederrApp
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.base.ViewTutorialStep
import com.evvotec.view.explore_program.activities.MainActivity

class TutorialFragment : RxBaseFragment() {

    private lateinit var viewModel: TutorialViewModel
    private lateinit var demoCollectionAdapter: CollectionAdapter
    private var baseMainViewModel: BaseMainViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.rx_fragment_tutorial, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The null-safe call does nothing until onViewCreated has set baseMainViewModel.
        baseMainViewModel?.hideToolbar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Array order sets page order. The last entry must stay view_slide3, which PageFragment
        // treats as the final slide.
        val entities = intArrayOf(
            R.layout.view_slide1,
            R.layout.view_slide2,
            R.layout.view_slide3
        )
        activity?.let {
            val viewModelLoadFactory = ViewModelLoadFactory(it)
            viewModel = ViewModelProvider(it, viewModelLoadFactory).get(TutorialViewModel::class.java)

            val viewModelFactory = ViewModelLoadFactory(it)
            baseMainViewModel = ViewModelProvider(it, viewModelFactory).get(BaseMainViewModel::class.java).also {
                it.hideToolbar()
            }
        }

        demoCollectionAdapter = CollectionAdapter(this, entities)
        val viewPager = view.findViewById<ViewPager2>(R.id.pager)
        viewPager?.adapter = demoCollectionAdapter

        // Tying the observer to viewLifecycleOwner stops updates once the view is destroyed. The
        // initial null state is skipped by the null-safe apply.
        viewModel.state.observe(viewLifecycleOwner) {
            it?.apply {
                when (state) {
                    ViewTutorialStep.TutorialState.NEXT -> {
                        view.let { pager ->
                            pager.findViewById<ViewPager2>(R.id.pager)
                        }?.apply {
                            // next holds the index sent by PageFragment. For example, it is 1
                            // after Next is tapped on the first slide.
                            setCurrentItem(next)
                        }

                    }
                    ViewTutorialStep.TutorialState.FINISH -> {
                        // Nothing happens here if the session had no App when the view model was
                        // created.
                        viewModel.app.value?.apply {
                            if (isMultisite) {
                                // Pops the back stack up to and including landingFragment, so Back
                                // does not return to the tutorial.
                                val navOptions = NavOptions.Builder()
                                    .setPopUpTo(R.id.landingFragment, true)
                                    .setLaunchSingleTop(true)
                                    .build()
                                findNavController().navigate(R.id.companiesListFragment, null, navOptions)
                            } else {
                                if (BederrApp.from("com.repsol.repsolyou") == BederrApp.REPSOL) {
                                    val navOptions = NavOptions.Builder()
                                        .setPopUpTo(R.id.loadFragment, true)
                                        .setLaunchSingleTop(true)
                                        .build()
                                    findNavController().navigate(R.id.homeFragment, null, navOptions)
                                } else {
                                    val intent = Intent(activity, MainActivity::class.java)
                                    // CLEAR_TASK together with NEW_TASK drops the current task, so
                                    // MainActivity starts as its only activity, and this activity
                                    // is finished as well.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                    activity?.finish()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
