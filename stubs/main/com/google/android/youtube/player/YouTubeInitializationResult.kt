// Stands in for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android Player API, not served).
package com.google.android.youtube.player

enum class YouTubeInitializationResult { SERVICE_MISSING }
