// Stands in for com.google.android.youtube.player.YouTubePlayerSupportFragment (YouTube Android Player API, not
// served; the real one draws the YouTube app's player). This plain stand-in initializes at once when its view
// exists, and its player shows which video it loaded and whether it plays, so the app's code runs on.
package com.google.android.youtube.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class YouTubePlayerSupportFragment : Fragment(), YouTubePlayer.Provider {

    private var pending: Pair<String, YouTubePlayer.OnInitializedListener>? = null
    private var screen: TextView? = null

    private var videoId: String? = null
    private var playing = false

    private val player = object : YouTubePlayer {
        override fun setPlayerStyle(style: YouTubePlayer.PlayerStyle) {}

        override fun loadVideo(videoId: String) {
            this@YouTubePlayerSupportFragment.videoId = videoId
            playing = false
            show()
        }

        override fun play() {
            playing = videoId != null
            show()
        }
    }

    override fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        pending = developerKey to listener
        if (view != null) start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).also { screen = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        start()
    }

    override fun onDestroyView() {
        screen = null
        super.onDestroyView()
    }

    private fun start() {
        val (_, listener) = pending ?: return
        pending = null
        listener.onInitializationSuccess(this, player, false)
    }

    private fun show() {
        screen?.text = "Video: ${videoId.orEmpty()}${if (playing) " (reproduciendo)" else ""}"
    }

    companion object {
        @JvmStatic
        fun newInstance() = YouTubePlayerSupportFragment()
    }
}
