/*
 * Tests of location tracking, the permission prompt and the GPS prompt. TrackingService is driven
 * by hand: the test takes its start intents from the shadow context's started-service queue and
 * passes them to startCommand. Fixes are fed through the shadow LocationManager, and the results
 * are read from TrackingService's static isTracking, currentPosition and isGpsEnabled values. The
 * permission and GPS tests check that the right system settings screen is opened.
 */
package com.evvotec.start

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import com.evvotec.AppTest
import com.evvotec.R
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.service.location.TrackingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Location: the tracking service follows the activity; the permission and GPS prompts. */
class LocationTest : AppTest() {

    /**
     * The !! fails the test at once if the package has no launch activity.
     */
    private fun launcher() = context.packageManager.getLaunchIntentForPackage(context.packageName)!!

    @Test
    fun trackingFollowsTheActivity() {
        signIn()
        // setup() runs create, start and resume, and the service is expected to get its start
        // action from this.
        val controller = Robolectric.buildActivity(BaseMainActivity::class.java, launcher()).setup()
        val service = Robolectric.buildService(TrackingService::class.java).create()
        // Each call takes intents off the queue, skips those not for TrackingService and passes
        // the first match to the one service instance. It returns that intent's action, or null
        // when no such intent is waiting, so the calls must come in lifecycle order.
        fun deliverNext(): String? = generateSequence { shadowOf(context).nextStartedService }
            .firstOrNull { it.component?.className == TrackingService::class.java.name }?.also { service.withIntent(it).startCommand(0, 1) }?.action
        assertEquals("ACTION_START_OR_RESUME_SERVICE", deliverNext())
        waitUntil("tracking") { TrackingService.isTracking.value == true }
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = -12.05; longitude = -77.04; time = System.currentTimeMillis() }
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        // The fix's own latitude tells it apart from any other position.
        waitUntil("position") { TrackingService.currentPosition.value?.latitude == -12.05 }
        // Pausing the activity should queue the pause action; stopping and destroying it should
        // queue the stop action.
        controller.pause()
        assertEquals("ACTION_PAUSE_SERVICE", deliverNext())
        waitUntil("paused") { TrackingService.isTracking.value == false }
        controller.stop().destroy()
        assertEquals("ACTION_STOP_SERVICE", deliverNext())
    }

    @Test
    fun trackingNeedsOnlyTheLocationPermission() {
        signIn()
        // Camera and notification permissions are denied while location stays granted, so tracking
        // may depend only on location.
        shadowOf(context).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS)
        // The service is started directly with the start action, with no activity in front.
        Robolectric.buildService(TrackingService::class.java, Intent().setAction("ACTION_START_OR_RESUME_SERVICE")).create().startCommand(0, 1)
        waitUntil("tracking") { TrackingService.isTracking.value == true }
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = -12.06; longitude = -77.04; time = System.currentTimeMillis() }
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        waitUntil("position") { TrackingService.currentPosition.value?.latitude == -12.06 }
    }

    @Test
    fun deniedPermissionOffersSettings() {
        signIn()
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // With the rationale set to show, the denial leads to the prompt that offers settings.
        shadowOf(context.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        val activity = launchApp()
        // The system answers the app's start-up request (code 0) as a user who denies it
        val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        activity.onRequestPermissionsResult(0, location, IntArray(2) { PackageManager.PERMISSION_DENIED })
        click(activity, context.getString(R.string.go_settings))
        // The settings screen is opened for a result, so it is read from that queue.
        val settings = generateSequence { shadowOf(activity).nextStartedActivityForResult?.intent }
            .first { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        assertEquals("package:" + context.packageName, settings.dataString)   // this installed app's own settings
    }

    @Test
    fun gpsOffOffersLocationSettings() {
        signIn()
        val activity = launchApp()
        waitForDestination(activity, R.id.homeFragment)
        // The service is started by hand here so that it is tracking before GPS is turned off.
        Robolectric.buildService(TrackingService::class.java, Intent().setAction("ACTION_START_OR_RESUME_SERVICE")).create().startCommand(0, 1)
        waitUntil("tracking") { TrackingService.isTracking.value == true }
        val gps = shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // Turning off the GPS provider should make the inactive-location prompt appear.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        waitForText(activity, context.getString(R.string.location_inactive))
        click(activity, context.getString(R.string.go_location))
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Turning the provider back on should set isGpsEnabled to true again.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        waitUntil("gps back") { TrackingService.isGpsEnabled.value == true }
    }
}
