/*
 * Plays one YouTube video inside a notification screen. newInstance stores the video id as an
 * argument, and onCreate reads it into videoId. onCreateView places a YouTube player fragment in
 * the layout and initializes it, and the success callback then loads and plays that id. The close
 * button finishes the host activity.
 */
package com.evvotec.view.notifications.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Toast

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.evvotec.R
import com.evvotec.base.BaseFragment

/**
 * A simple [Fragment] subclass.
 * Use the [DetailYoutubeNotificationFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class DetailYoutubeNotificationFragment : BaseFragment() {

    /**
     * Stays empty when no arguments or no "videoId" entry was given, and the player is then asked
     * to load an empty id.
     */
    internal var videoId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!(arguments == null)) {
            videoId = arguments?.getString("videoId", "") ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_detail_notification_video, container, false)

        // After recreation, the child fragment manager may already hold the player fragment, so
        // that fragment is reused instead of a second one being added.
        val restoredFragment = childFragmentManager.findFragmentById(R.id.youtube_layout) as? YouTubePlayerSupportFragment
        val youTubeFragment = restoredFragment ?: YouTubePlayerSupportFragment.newInstance()
        // The key passed to the player is read from the google_maps_apikey string resource.
        val mKey = getString(R.string.google_maps_apikey)
        val transaction = childFragmentManager.beginTransaction()
        if (restoredFragment == null) {
            transaction.add(R.id.youtube_layout, youTubeFragment).commit()
        }

        youTubeFragment.initialize(mKey, object : YouTubePlayer.OnInitializedListener {
            override fun onInitializationSuccess(
                provider: YouTubePlayer.Provider,
                player: YouTubePlayer,
                wasRestored: Boolean
            ) {
                // When the player state was restored, the video is left as restored rather than
                // loaded and started again.
                if (!wasRestored) {
                    player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT)
                    player.loadVideo(videoId)
                    player.play()
                }
            }

            override fun onInitializationFailure(
                provider: YouTubePlayer.Provider, error: YouTubeInitializationResult
            ) {
                // A failure is reported only as a long toast with the result's text, and the
                // screen stays open.
                Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG).show()
            }

        })

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()


        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            activity?.finish()
        }

    }

    companion object {
        fun newInstance(videoId: String): DetailYoutubeNotificationFragment {
            val fragment = DetailYoutubeNotificationFragment()
            val args = Bundle()
            args.putString("videoId", videoId)
            fragment.arguments = args
            return fragment
        }
    }
}
