/*
 * Hosts the three-slide tutorial. onCreate builds a ViewPager whose adapter creates one
 * ImagePagerFragment per layout and gives each this activity as its SliderListener, so slide
 * buttons call nextPage and finishSlider here. The close button also calls finishSlider. Leaving
 * marks the tutorial as viewed in SessionManager and opens MainActivity, carrying any
 * forced_banners extra read in onCreate. In DIPPO builds where updateArea is false, it opens the
 * country area list instead and does not mark the tutorial as viewed.
 */
package com.evvotec.view.tutorial

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.viewpagerindicator.CirclePageIndicator
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.util.SessionManager
import com.evvotec.view.areas.activities.ListCountryWithAreasActivity
import com.evvotec.view.explore_program.activities.MainActivity

class TutorialActivity:BaseActivity(), SliderListener{

    private var forcedBanners: String? = null

    /**
     * Only type 1 acts: it marks the tutorial viewed and opens MainActivity with a fragment extra
     * of 3. Other types are ignored.
     */
    override fun action(type: Int) {
        if (type == 1) {
            SessionManager(this).viewTutorial()
            val intent = Intent(this, MainActivity::class.java)
            if(forcedBanners != null)
                intent.putExtra("forced_banners", forcedBanners)
            intent.putExtra("fragment", 3)
            startActivity(intent)
            finish()
        }
    }

    override fun clickSlider(id: String) {

    }

    override fun finishSlider() {

        val isUpdateArea = SessionManager(this).updateArea
        // When updateArea is false in a DIPPO build, the early return skips viewTutorial, so the
        // tutorial is not recorded as seen on this path.
        if(!isUpdateArea) {
            if (BuildConfig.DIPPO) {
                redirectCountryAreas()
                return
            }
        }
        SessionManager(this).viewTutorial()
        val intent = Intent(baseContext, MainActivity::class.java)
        if(forcedBanners != null)
            intent.putExtra("forced_banners", forcedBanners)
        startActivity(intent)
        finish()
    }

    override fun lastPage() {
    }

    override fun nextPage() {
        // This advances one page. From index 2 the target is 3, past the end, and ViewPager clamps
        // it to the last item.
        val i = findViewById<ViewPager>(R.id.vp_images).currentItem + 1
        findViewById<ViewPager>(R.id.vp_images).setCurrentItem(i, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        val arrayFragmentsInt = intArrayOf(R.layout.view_slide1, R.layout.view_slide2, R.layout.view_slide3)
        val adapter = ImagePagerAdapter(supportFragmentManager, arrayFragmentsInt, this)
        findViewById<ViewPager>(R.id.vp_images).adapter = adapter

        findViewById<CirclePageIndicator>(R.id.indicator).setViewPager(findViewById<ViewPager>(R.id.vp_images))

        val defaultBenefitProgram = SessionManager(this).defaultBenefitProgram
        // The program colour is stored without an alpha component
        if (defaultBenefitProgram != null && defaultBenefitProgram.safeColor?.isNotEmpty() == true) {
            findViewById<LinearLayout>(R.id.layoutDots).setBackgroundColor(Color.parseColor("#FF" + defaultBenefitProgram.safeColor))
        }

        // The value is read here but used only when leaving, so it is set before any button can
        // trigger navigation.
        forcedBanners = intent.extras?.getString("forced_banners", null)

        findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            finishSlider()
        }
    }

    fun redirectCountryAreas() {

        val intent = Intent(baseContext, ListCountryWithAreasActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        intent.putExtra("fromLoad",true)
        startActivity(intent)
        // Together with FLAG_ACTIVITY_NO_ANIMATION, the zero transitions make the switch to the
        // area list instant.
        overridePendingTransition(0, 0)
        finish()
    }

    /**
     * Each position gets a new fragment built from the layout id at that index, with the shared
     * listener attached. FragmentPagerAdapter keeps created fragments in the manager, so getItem
     * is not called again for a position while its fragment exists.
     */
    class ImagePagerAdapter(fragmentManager: FragmentManager, private val entities: IntArray, private val sliderListener: SliderListener) : FragmentPagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            return this.entities.size
        }

        override fun getItem(position: Int): Fragment {
            val imagePagerFragment = ImagePagerFragment.newInstance(this.entities[position])
            imagePagerFragment.setSliderListener(this.sliderListener)
            return imagePagerFragment
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            (fragment as? ImagePagerFragment)?.setSliderListener(this.sliderListener)
            return fragment
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Titles are zero-based: "Page 0", "Page 1" and "Page 2".
            return "Page " + position
        }
    }
}
