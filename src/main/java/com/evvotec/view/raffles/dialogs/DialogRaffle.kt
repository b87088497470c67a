/*
 * Shows a dialog with a cover image and an optional link that opens in a browser. newInstance
 * stores the image URL, and the link only when it is non-empty, in the fragment arguments.
 * onViewCreated reads them back, loads the image with Glide or hides it, and shows the "see" text
 * only when a link exists. Tapping that text calls openLink, which reads the url field that
 * onViewCreated set.
 */
package com.evvotec.view.raffles.dialogs

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.R

class DialogRaffle : DialogFragment() {
    companion object {
        /**
         * A null or empty link is left out of the bundle, so onViewCreated reads null and hides
         * the link text.
         */
        fun newInstance(image: String, link: String? = null): DialogRaffle {
            val raffle = DialogRaffle()
            val bundle = Bundle()
            bundle.putString("image", image)
            if (!link.isNullOrEmpty()) {
                bundle.putString("link", link)
            }
            raffle.arguments = bundle
            return raffle
        }
    }

    private fun openLink() {

        if (url.isNullOrEmpty().not()) {
            if (url.orEmpty().startsWith("http://").not() && url.orEmpty().startsWith("https://")
                    .not()
            ) {
                url = "http://$url"
            }
            val browse = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(browse)
        }
    }

    /**
     * Stays null until onViewCreated fills it from the "link" argument; openLink reads it and may
     * rewrite it.
     */
    var url: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_raffle, container)
    }

    override fun onResume() {
        // Get existing layout params for the window
        val params = dialog?.window?.attributes
        // Full parent width, height wrapping the content
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = params as WindowManager.LayoutParams
        // Call super onResume after sizing
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both the "" default and the elvis give an empty string, which the next branch treats as
        // no image.
        val image = arguments?.getString("image", "") ?: ""
        url = arguments?.getString("link", "")
        if (image.isNotEmpty()) {
            // The same drawable is both placeholder and error image, so a failed load keeps
            // showing it.
            Glide.with(requireView().findViewById<ImageView>(R.id.img_cover).context)
                .load(image)
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.clock_load)
                .error(R.drawable.clock_load)
                .into(requireView().findViewById<ImageView>(R.id.img_cover))
        } else {
            requireView().findViewById<ImageView>(R.id.img_cover).visibility = View.GONE
        }
        // The click listener is attached only when a link exists, so openLink is unreachable
        // otherwise.
        if (url.isNullOrEmpty().not()) {
            requireView().findViewById<TextView>(R.id.tv_see).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_see).setOnClickListener { openLink() }
        } else {
            requireView().findViewById<TextView>(R.id.tv_see).visibility = View.GONE
        }
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener { dismiss() }
    }
}
