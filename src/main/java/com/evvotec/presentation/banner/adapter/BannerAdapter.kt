/*
 * Shows a list of adverts as pages of a ViewPager, one fragment per advert. getItem turns the
 * advert into a JSON string with Gson and passes it, together with the adapter's slider listener,
 * to the new fragment. Only the current page's fragment is resumed. The page-change callbacks are
 * implemented but empty.
 */
package com.evvotec.presentation.banner.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.evvotec.models.Advert
import com.evvotec.view.forced_banners.BannerForcedFragment
import com.evvotec.view.tutorial.SliderListener

class BannerAdapter(
    val banners: List<Advert>,
    fragmentManager: FragmentManager,
    var sliderListener: SliderListener
) : FragmentPagerAdapter(fragmentManager,
    BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
), ViewPager.OnPageChangeListener {

    override fun getCount(): Int {
        return banners.size
    }

    override fun getItem(position: Int): Fragment {
        val json = Gson().toJson(banners[position])
        return BannerForcedFragment.newInstance(json).apply {
            // The listener is copied when the fragment is built, so later changes to
            // sliderListener do not reach fragments the pager already holds.
            sliderListener = this@BannerAdapter.sliderListener
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Empty
    }

    override fun onPageSelected(position: Int) {
        // Empty
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Empty
    }
}
