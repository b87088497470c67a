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

    @Test
    fun exploreMulti() {
        ApiServer.state.data.add("app", ApiServer.state.data.getAsJsonObject("home").get("multisite_app").deepCopy())
        signIn()
        val activity = launchApp()
        runCatching { waitUntil(timeoutMs = 5000) { false } }
        println("MTEXTS " + texts(activity))
        println("MDEST " + destination(activity)?.let { activity.resources.getResourceEntryName(it) })
        println("MCALLS " + ApiServer.calls)
    }
}
