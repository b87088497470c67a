// Stands in for com.google.android.youtube.player.YouTubePlayer (YouTube Android Player API, not served; the
// player is a host piece, the YouTube app). Only the members the app calls.
package com.google.android.youtube.player

interface YouTubePlayer {

    interface Provider {
        fun initialize(developerKey: String, listener: OnInitializedListener)
    }

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider, player: YouTubePlayer, wasRestored: Boolean)
        fun onInitializationFailure(provider: Provider, error: YouTubeInitializationResult)
    }

    enum class PlayerStyle { DEFAULT }

    fun setPlayerStyle(style: PlayerStyle)
    fun loadVideo(videoId: String)
    fun play()
}
