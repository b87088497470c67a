/*
 * Loads an image URL into an ImageView with Glide. The image is center-cropped, animated in with
 * fab_in and cached on disk in both original and transformed form. placeholder_list is shown while
 * it loads and when it fails.
 */
package com.evvotec.util

import android.widget.ImageView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R

object AppGlideModule {

    fun loadCropImage(view: ImageView, url: String) {
        Glide.with(view.context)
            .load(url)
            .centerCrop()
            .transition(GenericTransitionOptions.with(R.anim.fab_in))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.placeholder_list)
            .error(R.drawable.placeholder_list)
            .into(view)
    }
}
