package com.evvotec.home

import com.evvotec.places.PlacesAppTest
import com.evvotec.stubs.ApiServer
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeTest : PlacesAppTest() {

    @Test
    fun explore() {
        val activity = home()
        runCatching { waitUntil(timeoutMs = 3000) { false } }
        println("TEXTS " + texts(activity))
        println("CALLS " + ApiServer.calls)
        println("STARTED " + shadowOf(activity).peekNextStartedActivity())
    }
}
