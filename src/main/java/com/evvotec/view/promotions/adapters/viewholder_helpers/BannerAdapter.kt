/*
 * Feeds a ViewPager with one page per Advert in advert_dtos. instantiateItem inflates a page,
 * attaches it to the container and returns that same View as the page key, which isViewFromObject
 * and destroyItem then treat as the page. Tapping a page's card wraps just that page's advert in a
 * slider-type SliderMixedEntity and hands it to listener.
 */
package com.evvotec.view.promotions.adapters.viewholder_helpers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.models.Advert
import com.evvotec.view.promotions.adapters.data_helpers.ListItem
import com.evvotec.view.promotions.adapters.data_helpers.SliderMixedEntity

class BannerAdapter(var context: Context, var advert_dtos: List<Advert>, val listener: (ListItem) -> Unit) : PagerAdapter() {


    private var mLayoutInflater: LayoutInflater? = null


    override fun getCount(): Int {
        return advert_dtos.size
    }

    /**
     * True only when the key is the page View itself, which holds because instantiateItem returns
     * the inflated view as its key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object` as View
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles are positional only, so position 2 gives "Page 2".
        return "Page $position"
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with attachToRoot false so the view is attached exactly once, by the addView
        // call before returning.
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_advert, container, false)
        val advert = advert_dtos[position]
        val tv_title: TextView = view.findViewById(R.id.tv_title)
        val img_cover: ImageView = view.findViewById(R.id.img_cover)
        val view_color = view.findViewById<View>(R.id.view)
        val cardView = view.findViewById<CardView>(R.id.card_view)

        val title = advert.title
        // When the build flag is set the title is hidden and the overlay made transparent; the
        // title text is still assigned below.
        if (BuildConfig.CLEAN_BANNER) {
            tv_title.visibility = View.GONE
            view_color.setBackgroundResource(R.drawable.transparent)
        }
        tv_title.text = title
        // placeholder_listas shows while the image loads and stays if loading fails.
        Glide.with(img_cover.context)
            .load(advert.image)
            .centerCrop()
            .transition(GenericTransitionOptions.with(R.anim.fab_in))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.placeholder_listas)
            .error(R.drawable.placeholder_listas)
            .into(img_cover)
        cardView.setOnClickListener {
            // The entity carries a fresh one-element list holding only the tapped advert, not the
            // whole advert_dtos list.
            val sliderMixedEntity = SliderMixedEntity(ListItem.SLIDER_TYPE)
            sliderMixedEntity.array = mutableListOf(advert)
            listener.invoke(sliderMixedEntity)

        }
        container.addView(view)
        return view
    }

    override fun destroyItem(parent: ViewGroup, position: Int, `object`: Any) {
        parent.removeView(`object` as View)
    }
}
