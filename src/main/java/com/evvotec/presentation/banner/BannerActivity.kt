/*
 * Shows a list of adverts as swipeable pages in a ViewPager with a circle indicator. The adverts
 * arrive as a JSON string under the BANNERS intent extra. setupUI parses that extra, sets up the
 * arrow buttons and the adapter, and closes the screen when there is nothing to show. The activity
 * itself is handed to BannerAdapter as the SliderListener, so pages can ask it to close or turn
 * the page. lastPage and nextPage move one page at a time and stop at either end.
 */
package com.evvotec.presentation.banner

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.viewpagerindicator.CirclePageIndicator
import com.evvotec.R
import com.evvotec.models.Advert
import com.evvotec.presentation.banner.adapter.BannerAdapter
import com.evvotec.presentation.base.RxBaseActivity
import com.evvotec.view.tutorial.SliderListener

class BannerActivity: RxBaseActivity(), SliderListener {

    /**
     * Stays empty unless the intent carries a parsable BANNERS extra; nextPage uses its size as
     * the upper page bound.
     */
    private var banners: MutableList<Advert> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rx_activity_banner)
        setupUI()
    }

    private fun setupUI() {
        intent.run {
            extras?.also {
                it.getString(BANNERS)?.run {
                    // The TypeToken keeps the generic element type, so Gson builds Advert objects
                    // rather than generic maps.
                    val type = object : TypeToken<List<Advert>>() {}.type
                    banners = Gson().fromJson<MutableList<Advert>>(this, type)
                }
            }
        }

        if (banners.isNotEmpty()) {
            when {
                // With exactly one banner there is no other page to reach, so the dots and both
                // arrows are hidden and their listeners are never set.
                banners.size < 2 -> {
                    findViewById<LinearLayout>(R.id.layout_dots).visibility = View.GONE
                    findViewById<ImageButton>(R.id.btn_left).visibility = View.GONE
                    findViewById<ImageButton>(R.id.btn_right).visibility = View.GONE
                }
                else -> {
                    findViewById<ImageButton>(R.id.btn_left).setOnClickListener {
                        lastPage()
                    }
                    findViewById<ImageButton>(R.id.btn_right).setOnClickListener {
                        nextPage()
                    }
                }
            }

            // Passing this activity as the listener lets each page call finishSlider, lastPage or
            // nextPage.
            BannerAdapter(banners, supportFragmentManager, this).also {
                findViewById<ViewPager>(R.id.vp).adapter = it
            }
            // The indicator is bound after the adapter is set, because it reads its page count
            // from the pager's adapter.
            findViewById<CirclePageIndicator>(R.id.indicator)!!.also {
                it.setViewPager(findViewById<ViewPager>(R.id.vp))
            }
        } else {
            // An empty list means there is nothing to display, so the screen closes at once.
            finish()
        }

        findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            finish()
        }
    }

    override fun finishSlider() {
        finish()
    }

    override fun lastPage() {
        // On page 0 the index becomes -1, so the check fails and the pager stays on the first
        // page.
        val index = findViewById<ViewPager>(R.id.vp)!!.currentItem - 1
        if (index >= 0) {
            findViewById<ViewPager>(R.id.vp).currentItem = index
        }
    }

    override fun nextPage() {
        val index = findViewById<ViewPager>(R.id.vp)!!.currentItem + 1
        // With 3 banners on page 2, the index becomes 3 and fails the check, so the pager stays on
        // the last page.
        if (index < banners.size) {
            findViewById<ViewPager>(R.id.vp).currentItem = index
        }
    }

    override fun action(type: Int) {}

    override fun clickSlider(id: String) {}

    companion object {
        const val BANNERS = "banners"
    }
}
