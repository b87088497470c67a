/*
 * Shows a single image full screen. It reads a title and an image address from the launching
 * intent's "name" and "url" extras, shows the title, and loads the picture into a zoomable
 * TouchImageView inside a ScrollView. A touch listener decides on each event whether the scroll
 * view or the image handles the gesture. The toolbar's up arrow goes back.
 */
package com.evvotec.view.explore_program.activities

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ortiz.touchview.TouchImageView
import com.evvotec.R
import com.evvotec.base.BaseActivity

class ImageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // A missing extra becomes an empty string, so the title view gets a blank text instead of
        // null.
        val name = intent.getStringExtra("name")?:""
        val url = intent.getStringExtra("url")?:""
        findViewById<TextView>(R.id.tv_title).text = name
        Glide.with(findViewById<TouchImageView>(R.id.img).context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.clock_load)
                .error(R.drawable.placeholder_circle)
                .dontTransform()
                .into(findViewById<TouchImageView>(R.id.img))

        // Multi-touch gestures go to the image (zoom); single touches let the scroll view scroll
        findViewById<TouchImageView>(R.id.img).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // A null event counts as zero pointers and takes the single-touch branch. The
                // disallow flag passes up from the scroll view to its parents and is cleared on
                // each new touch-down, so it is applied again on every event.
                if((event?.pointerCount?:0)>1){
                    findViewById<ScrollView>(R.id.scroll_view).requestDisallowInterceptTouchEvent(true)
                    return false
                }else{
                    findViewById<ScrollView>(R.id.scroll_view).requestDisallowInterceptTouchEvent(false)
                    return true
                }
            }
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun showMessageError(message: String) {
        // Error text goes through the base class's showMessage, anchored to this screen's
        // coordinator layout.
        super.showMessage(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), message)
    }

}
