/*
 * Shows one notification as a full-screen message with a title, text, an image and an optional
 * link button. newInstance stores the notification's JSON under the "object" argument, and
 * onCreate turns it back into a Notification with Gson. onViewCreated then builds a SessionManager
 * and calls initView to fill the views from that object. The close button finishes the host
 * activity.
 */
package com.evvotec.view.notifications.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseFragment
import com.evvotec.models.Notification
import com.evvotec.util.SessionManager

class DetailMessageNotificationFragment : BaseFragment() {

    internal var notification: Notification? = null
    internal var sessionManager: SessionManager? = null

    override fun initView() {
        super.initView()

        // Missing fields show as empty text rather than the string "null".
        requireView().findViewById<TextView>(R.id.tv_title).text = notification?.`object`?.title?.toString() ?: ""
        requireView().findViewById<TextView>(R.id.tv_message).text =
            notification?.`object`?.message?.toString() ?: ""


        // Glide caches the image on disk, animates it in, and shows the placeholder drawable while
        // loading or on error.
        Glide.with(requireView().findViewById<ImageView>(R.id.image).context)
            .load(notification?.`object`?.image)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transition(GenericTransitionOptions.with(R.anim.fab_in))
            .placeholder(R.drawable.placeholder_list)
            .error(R.drawable.placeholder_list)
            .into(requireView().findViewById<ImageView>(R.id.image))

        // An absent link becomes an empty string, so the !! below cannot throw, and an empty link
        // hides the button row.
        val link: String? = (notification?.`object`?.link ?: "")

        if (link!!.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_content_btn).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_info).setOnClickListener {
                var url = notification?.`object`?.link
                // The link is read again at click time, so a whitespace-only link passes
                // isNotEmpty and shows the button, but tapping it does nothing.
                if (url == null || url.isBlank()) {
                    return@setOnClickListener
                }
                if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                    url = "http://$url"
                }
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_content_btn).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gson parses the string given to newInstance, and initView reads the result later, from
        // onViewCreated.
        notification =
            Gson().fromJson(arguments?.getString("object"), Notification::class.java)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_detail_notification_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(activity!!)
        initView()

        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            activity?.finish()
        }

    }


    companion object {

        fun newInstance(object_str: String, type: String): DetailMessageNotificationFragment {
            val fragment = DetailMessageNotificationFragment()
            val args = Bundle()

            // This key must match the one onCreate reads.
            args.putString("object", object_str)

            fragment.arguments = args
            return fragment
        }
    }
}
