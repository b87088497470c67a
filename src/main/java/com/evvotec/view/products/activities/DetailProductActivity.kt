/*
 * Shows a product's details under a collapsing app bar. It reads the product JSON, placeUid and
 * isSubscription from the intent and decodes the product with Gson only to load the cover image.
 * The raw JSON string is passed on to DetailProductFragment, which renders the content. A scroll
 * listener turns the toolbar white only when the bar is fully collapsed.
 */
package com.evvotec.view.products.activities

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.models.Product
import com.evvotec.util.ActivityUtils
import com.evvotec.view.products.fragments.DetailProductFragment

class DetailProductActivity : BaseActivity() {

    private var fragment: DetailProductFragment? = null
    /**
     * Stays null when the extra is missing or blank.
     */
    var product: Product? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_collapsing)
        val intent = intent
        val gson = Gson()
        val productString = intent.getStringExtra("product")
        // A missing placeUid becomes an empty string before it reaches the fragment.
        val placeUid = intent.getStringExtra("placeUid") ?: ""
        val isSubscription = intent.getBooleanExtra("isSubscription", false)

        // A blank or missing string leaves product null, so the cover image is never loaded.
        if (productString?.isNotBlank() == true) {
            product = gson.fromJson(productString, Product::class.java)
        }

        val toolbar: Toolbar = findViewById(com.repsol.repsolyou.R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setTitle("")
        }

        this.product?.let {
            val imageCover: ImageView = findViewById(com.repsol.repsolyou.R.id.img_back)
            Glide.with(imageCover.context)
                .load(it.image)
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.clock_load)
                .error(R.drawable.clock_load)
                .into(imageCover)
        }



        val ctl: CollapsingToolbarLayout = findViewById(R.id.ctl_layout)
        // The title is black when collapsed and transparent when expanded, so it appears only in
        // the collapsed bar.
        ctl.setCollapsedTitleTextColor(resources.getColor(R.color.black_color))
        ctl.setExpandedTitleColor(resources.getColor(android.R.color.transparent))
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_dark)

        val appBar: AppBarLayout = findViewById(R.id.appbar_layout)
        appBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {

            // -1 marks "not measured yet"; the total scroll range is cached on the first callback.
            var scrollRange = -1

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // verticalOffset goes negative as the bar collapses. With a range of 300, an
                // offset of -300 sums to 0 and turns the toolbar white, while -150 keeps it
                // transparent.
                if (scrollRange + verticalOffset == 0) {
                    toolbar.setBackgroundColor(ContextCompat.getColor(this@DetailProductActivity, R.color.white))

                } else {
                    toolbar.setBackgroundColor(ContextCompat.getColor(this@DetailProductActivity, R.color.color_transparent))
                }
            }
        })


        // On recreation the fragment manager restores the fragment itself. A new one is added only
        // when the product string is non-null, and a blank string still qualifies.
        if (savedInstanceState == null) {
            fragment = supportFragmentManager.findFragmentById(com.repsol.repsolyou.R.id.layout_content_frame) as DetailProductFragment?
            //Initialize fragment and past all the arguments to it from the intent.
            if (fragment == null && productString != null) {
                fragment = DetailProductFragment.newInstance(productString, placeUid, isSubscription)
                ActivityUtils.addFragmentToActivity(supportFragmentManager, fragment!!, com.repsol.repsolyou.R.id.layout_content_frame)
            }
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
