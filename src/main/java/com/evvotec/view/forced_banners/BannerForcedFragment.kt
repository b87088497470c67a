/*
 * Shows a forced banner as a popup: the banner comes in as a JSON string argument, is parsed into
 * an Advert in onCreate, and its image and action button are set up in onViewCreated. The tv_info
 * button stays visible only when the advert has a promotion, poll, link or menu target, and a
 * click acts on at most one of these, in a fixed order. Menu targets drive the host MainActivity
 * or BannerActivity directly, then ask the SliderListener, if one is set, to finish the slider.
 */
package com.evvotec.view.forced_banners

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseFragment
import com.evvotec.models.Advert
import com.evvotec.presentation.banner.BannerActivity
import com.evvotec.view.explore_program.activities.MainActivity
import com.evvotec.view.polls.activities.DetailPollActivity
import com.evvotec.view.program_promotions.activities.DetailOfferActivity
import com.evvotec.view.search.activities.SearchActivity
import com.evvotec.view.tutorial.SliderListener

class BannerForcedFragment : BaseFragment() {

    /**
     * Stays null until onCreate parses the argument, and stays null if the argument is missing;
     * every later read goes through safe calls.
     */
    internal var forcedBanner_dto: Advert? = null
    internal var sliderListener: SliderListener? = null

    companion object {
        /**
         * The argument is the Advert as a JSON string, stored under "bannerForced" and read back
         * in onCreate under the same key.
         */
        fun newInstance(bannerForced: String) = BannerForcedFragment().apply {
            arguments = Bundle().apply {
                putSerializable("bannerForced", bannerForced)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment must be built through newInstance, because arguments!! throws when no
        // arguments Bundle was set.
        val serializable = arguments!!.getString("bannerForced")
        serializable?.let {
            forcedBanner_dto = Gson().fromJson(it, Advert::class.java)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_detail_notification_popup, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tv_info).visibility = View.VISIBLE

        // Each check is false when its field is null, because the elvis falls back to an empty
        // string's isNotEmpty(). So tv_info is hidden only when link, promotion_uid, mobileMenu
        // and poll_uid are all null or empty.
        if (forcedBanner_dto?.link?.isNotEmpty() ?: "".isNotEmpty()){
            requireView().findViewById<TextView>(R.id.tv_info).visibility = View.VISIBLE
        }else if (forcedBanner_dto?.promotion_uid?.isNotEmpty() ?: "".isNotEmpty()){
            requireView().findViewById<TextView>(R.id.tv_info).visibility = View.VISIBLE
        } else if (forcedBanner_dto?.mobileMenu?.isNotEmpty() ?: "".isNotEmpty()){
            requireView().findViewById<TextView>(R.id.tv_info).visibility = View.VISIBLE
        }else if (forcedBanner_dto?.poll_uid?.isNotEmpty() ?: "".isNotEmpty()){
            requireView().findViewById<TextView>(R.id.tv_info).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_info).visibility = View.GONE
        }


        // While loading, the placeholder is shown, the result is center-cropped and cached on
        // disk, and a failed load shows the error drawable.
        Glide.with(requireView().findViewById<ImageView>(R.id.img_cover).context)
            .load(forcedBanner_dto?.image)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transition(GenericTransitionOptions.with(R.anim.fab_in))
            .placeholder(R.drawable.clock_load)
            .centerCrop()
            .error(R.drawable.toast_padding)
            .into(requireView().findViewById<ImageView>(R.id.img_cover))

        requireView().findViewById<TextView>(R.id.tv_info)
            .setOnClickListener {

                // Order of priority on click: promotion, then poll, then link, then menu target.
                // An advert with both promotion_uid and link opens only the offer screen.
                if ((forcedBanner_dto?.promotion_uid != null) && (forcedBanner_dto?.promotion_uid != "")) {
                    val intent = Intent(activity, DetailOfferActivity::class.java)
                    intent.putExtra("offer", forcedBanner_dto?.promotion_uid ?: "")
                    intent.putExtra("title", forcedBanner_dto?.title)
                    intent.putExtra("locals", true)

                    startActivity(intent)
                } else if (forcedBanner_dto?.poll_uid != null && forcedBanner_dto?.poll_uid != "") {
                    val intent = Intent(activity, DetailPollActivity::class.java)
                    intent.putExtra("id_poll", (forcedBanner_dto?.poll_uid))
                    startActivity(intent)
                } else {
                    if (forcedBanner_dto?.link?.isNotEmpty() ?: "".isNotEmpty()) {
                        var url = forcedBanner_dto?.link ?: ""
                        if (url.isNotEmpty()) {
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://$url";
                            val browserIntent =
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(url)
                                );
                            startActivity(browserIntent);
                        }
                    } else {
                        // Menu targets are handled only when the host is MainActivity or
                        // BannerActivity. Under any other host the click does nothing, and
                        // finishSlider is not called either.
                        if (forcedBanner_dto?.mobileMenu?.isNotEmpty() ?: "".isNotEmpty()
                            && (activity is MainActivity || activity is BannerActivity)
                        ) {
                            // Most targets use a safe cast to MainActivity, so under
                            // BannerActivity they do nothing. HOME is the only one that closes
                            // BannerActivity. CHAT and unknown values do nothing, but the slider
                            // is still finished.
                            when (forcedBanner_dto?.mobileMenu) {
                                "NOTIFICATIONS" -> (activity as? MainActivity)?.selectMenu(
                                    MainActivity.NOTIFICATIONS
                                )
                                "PROFILE" -> (activity as? MainActivity)?.selectMenu(MainActivity.ACCOUNT)
                                "ACCOUNT" -> (activity as? MainActivity)?.selectMenu(MainActivity.ACCOUNT)
                                "HOME" -> {
                                    if (activity is MainActivity)
                                        (activity as MainActivity).selectMenu(
                                            MainActivity.HOME
                                        )
                                    else (activity as BannerActivity).finish()
                                }
                                "SEARCH" -> startActivity(
                                    Intent(
                                        activity,
                                        SearchActivity::class.java
                                    )
                                )

                                "CHAT" -> {}
                                "MORE_OPTIONS" -> (activity as? MainActivity)?.selectMenu(MainActivity.ACCOUNT)
                            }
                            // This runs after every handled menu target, including CHAT and
                            // unmatched values. It is skipped if setSliderListener was never
                            // called.
                            sliderListener?.finishSlider()
                        }
                    }
                }

            }

    }

    /**
     * Must be called before the user clicks tv_info, otherwise menu clicks will not finish the
     * slider.
     */
    fun setSliderListener(sliderListener: SliderListener){
        this.sliderListener = sliderListener
    }

}
