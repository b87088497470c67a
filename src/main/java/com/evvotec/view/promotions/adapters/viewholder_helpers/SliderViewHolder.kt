/*
 * Shows a list row's adverts in a ViewPager. Taps on a banner go to the row listener with a null
 * view. With two or more adverts it attaches a circle indicator and starts a Timer that advances
 * the pager every five seconds, after a one-second delay. With a single advert the indicator is
 * hidden instead. The Timer runs on its own thread, so each tick posts to a Handler, and bind
 * cancels the previous timer first, because a recycled holder is bound again.
 */
package com.evvotec.view.promotions.adapters.viewholder_helpers

import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.viewpagerindicator.CirclePageIndicator
import com.evvotec.R
import com.evvotec.models.Advert
import com.evvotec.view.promotions.adapters.data_helpers.ListItem
import com.evvotec.view.promotions.adapters.data_helpers.SliderMixedEntity
import java.util.Timer
import java.util.TimerTask

class SliderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Shared between timer ticks and holder rebinds. bind never resets it, so a rebound holder
     * continues from its earlier counter value.
     */
    var currentPage: Int = 0
    private var bannerTimer: Timer? = null

    fun bind(item: ListItem, listener: (ListItem, View?) -> Unit) = with(itemView) {
        // Stops the auto-scroll left over from the previous item this holder displayed, so two
        // timers never drive the same pager.
        bannerTimer?.cancel()
        bannerTimer = null
        val mixedEntitys: List<Advert> = (item as SliderMixedEntity).array

        // asignamos el adapter al viewpager del banner
        val adapterBanner = BannerAdapter(itemView.getContext(), mixedEntitys) { listener(it, null) }
        val vp_banners = this.findViewById<ViewPager>(R.id.vp_banners)
        vp_banners.adapter = adapterBanner

        // solo mostramos el indicador si existe mas de un banner
        if (mixedEntitys.size > 1) {
            val indicator = this.findViewById<CirclePageIndicator>(R.id.indicator)
            indicator.setViewPager(this.findViewById(R.id.vp_banners))
            try {
                // Handler() binds to the looper of the thread running bind, so the page change
                // posted from the Timer thread runs there.
                val handler = Handler()
                val runnable = Runnable {
                    // Wraps the counter. With 3 adverts, pages 0, 1 and 2 are shown, then the
                    // counter reaches 3 and resets to 0; the post-increment below shows a page
                    // before advancing the counter.
                    if (currentPage == mixedEntitys.size) {
                        currentPage = 0
                    }
                    this.findViewById<ViewPager>(R.id.vp_banners).setCurrentItem(currentPage++, true)
                }

                val swipeTimer = Timer()
                bannerTimer = swipeTimer
                // The first tick comes 1000 ms after binding, then one every 5000 ms until the
                // timer is cancelled.
                swipeTimer.schedule(object : TimerTask() {
                    override fun run() {
                        handler.post(runnable)
                    }
                }, 1000, 5000)
            } catch (ex: Exception) {
            }
        } else {
            val indicator = this.findViewById<CirclePageIndicator>(R.id.indicator)
            indicator.visibility = View.GONE
        }
    }
}
