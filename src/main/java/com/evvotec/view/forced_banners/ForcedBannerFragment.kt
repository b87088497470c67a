/*
 * Shows a list of adverts, passed in as a JSON string argument, as swipeable pages in a ViewPager
 * with a dot indicator, previous and next buttons and a close button. newInstance stores the JSON
 * in the arguments, and onCreate parses it into forcedBanners. onViewCreated then copies the
 * results into entities and builds a BannerPagerAdapter, which turns each Advert back into JSON
 * for its own page fragment. Each page fragment gets this fragment as its SliderListener, so its
 * finish, next and previous requests come back here. Every way of closing the banner goes through
 * removeFragment.
 */
package com.evvotec.view.forced_banners

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseFragment
import com.evvotec.data.handlers.ListResponseBanners
import com.evvotec.models.Advert
import com.evvotec.view.explore_program.activities.MainActivity
import com.evvotec.view.tutorial.SliderListener
import kotlinx.android.synthetic.main.activity_popup.view.*

class ForcedBannerFragment : BaseFragment(), SliderListener{


    // Stays null when there is no argument, the string is empty or parsing throws; onViewCreated
    // then closes the banner at once.
    internal var forcedBanners: ListResponseBanners?=null
    // Filled in onViewCreated; nextPage uses its size as the upper bound, so it must hold the same
    // list the adapter shows.
    internal var entities=ArrayList<Advert>()


    override fun clickSlider(id: String) {

    }

    override fun action(type: Int) {

    }


    override fun finishSlider() {
        removeFragment()
    }

    // Steps back one page; on position 0 the target would be -1, so the pager stays where it is.
    override fun lastPage() {
        val presentPosition = view!!.vp.currentItem
        val finalPosition = presentPosition - 1
        if (finalPosition >= 0)
            view!!.vp.currentItem = finalPosition
    }

    // Steps forward one page; with 3 adverts and the pager on position 2, target 3 is not below
    // size 3, so nothing moves.
    override fun nextPage() {
        val presentPosition = view!!.vp.currentItem
        val finalPosition = presentPosition + 1
        if (finalPosition < entities.size)
            view!!.vp.currentItem = finalPosition
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)


        if (arguments != null) {
            // A missing key falls back to an empty string, which skips parsing and leaves
            // forcedBanners null.
            val forced = arguments?.getString("forced_banners",  "") ?: ""
            if (forced.isNotEmpty())
            try {
                forcedBanners = Gson().fromJson(forced, ListResponseBanners::class.java)
            }catch (e: Exception){
                // Malformed JSON is treated the same as having no banners.
                forcedBanners = null
            }
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_popup, container, false)

    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (forcedBanners!=null) {

            this.entities = forcedBanners?.results ?: arrayListOf()
            // With zero or one advert there is nothing to page through, so the dots and arrow
            // buttons are hidden and get no listeners.
            if (entities.size<2) {
                this.view!!.layout_dots.visibility = View.GONE
                this.view!!.btn_left.visibility = View.GONE
                this.view!!.btn_right.visibility = View.GONE

            } else {
                this.view!!.btn_left.setOnClickListener {
                    lastPage()
                }
                this.view!!.btn_right.setOnClickListener {
                    nextPage()
                }
            }

            // The page fragments are created through this fragment's child manager, so they go
            // away together with it.
            val myAdapter = BannerPagerAdapter(activity, childFragmentManager, entities, this)
            this.view!!.vp.adapter = myAdapter
            this.view!!.indicator.setViewPager(this.view!!.vp)
        }else {
            // Nothing was parsed, so the banner closes right away; the close button listener below
            // is still attached.
            removeFragment()
        }

        this.view!!.btn_close.setOnClickListener {
    removeFragment()
        }

    }

    fun openLink() {

    }

    // Does nothing when the fragment has no activity. The fragment is looked up with the class
    // name as tag, so it is removed only if it was added under that tag.
    fun removeFragment() {
        if (activity!=null) {
            // hideBanner is called only when BuildConfig.DIPPO is false, and in that case the cast
            // expects the host to be a MainActivity.
            if (!BuildConfig.DIPPO)
              (activity as MainActivity).hideBanner()
            val fragment =
                activity!!.supportFragmentManager.findFragmentByTag(ForcedBannerFragment::class.java.name)
            if (fragment != null) {
                activity!!.supportFragmentManager.beginTransaction().remove(fragment)
                    .commit()
            }
        }
    }


    companion object {

        /**
         * banners is the JSON text of a ListResponseBanners, stored under the key that onCreate
         * reads.
         */
        fun newInstance(banners: String): ForcedBannerFragment {
            val fragment = ForcedBannerFragment()
            val args = Bundle()
            args.putSerializable("forced_banners", banners)
            fragment.arguments = args
            return fragment
        }

    }

    // Creates one page per Advert; every page gets the same sliderListener, so page events reach
    // the fragment that built the adapter.
    class BannerPagerAdapter(internal var context: Context?, fragmentManager: FragmentManager, internal var entities: ArrayList<Advert>, internal var sliderListener: SliderListener) : FragmentPagerAdapter(fragmentManager), ViewPager.OnPageChangeListener {
        override fun getCount(): Int {
            return entities.size
        }

        override fun getItem(position: Int): Fragment {

            val advert = entities[position]
            val recomend = Gson().toJson(advert)

            val bannerForcedFragment = BannerForcedFragment.newInstance(recomend)
            bannerForcedFragment.setSliderListener(sliderListener)
            return bannerForcedFragment
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            if (this.context!=null) {
                val advert = entities[position]

            }
            super.setPrimaryItem(container, position, `object`)
        }

        override fun getPageTitle(position:  Int): CharSequence? {
            if (context!=null) {
                val advert = entities[position]

            }
            // Titles depend only on the index; position 0 gives "Page 0".
            return "Page $position"
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {

            if (context!=null) {
                val advert = entities[position]

            }
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

}
