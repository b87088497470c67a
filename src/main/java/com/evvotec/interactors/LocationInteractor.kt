/*
 * Takes the newest location from a supplied list, stores it in the session and reports the stored
 * coordinates to the server with the device's Firebase messaging token. Reports go out at most
 * once per MINUTES_SEND_NOTIFICATION minutes. saveInMemory is the entry point. The timestamp in
 * dateLocation is rewritten before each send attempt, so a skipped send still restarts the
 * interval.
 */
package com.evvotec.interactors

import android.content.Context
import android.location.Location
import com.google.firebase.messaging.FirebaseMessaging
import com.evvotec.data.asynchttp.RequestNotifications
import com.evvotec.util.SessionManager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class LocationInteractor(private val mContext: Context, private val mLocations: List<Location>) {

    private var sessionManager: SessionManager? = null

    /**
     * Converts minutes to milliseconds. With 15 the threshold is 900000 ms, and a gap of exactly
     * 15 minutes already qualifies.
     */
    private fun checkRangeDates(now: Date, previous: Date): Boolean {
        val minutes = TimeUnit.MILLISECONDS.convert(MINUTES_SEND_NOTIFICATION.toLong(), TimeUnit.MINUTES)
        return now.time - previous.time >= minutes
    }

    /**
     * The last element is taken as the newest. An empty list yields null, which saveResults
     * ignores.
     */
    private fun getLocationResult(): Location? {
        var location: Location? = null
        if (mLocations.isNotEmpty())
            location = mLocations[mLocations.size - 1]
        return location
    }

    /**
     * Returns null when no timestamp is stored or it fails to parse. sendNotification treats that
     * as a first send.
     */
    private fun lastDateLocation(): Date? {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = sessionManager?.dateLocation ?: return null
        try {
            return format.parse(date)
        } catch (e: ParseException) {
        }

        return null

    }

    private fun saveResults(location: Location?) {
        if (location == null) {
            return
        }
        // The coordinates reach the session before the time check, so this runs even when no
        // report goes out.
        sessionManager?.setGeoLocation(location.latitude.toString(), location.longitude.toString())
        sendNotification()
    }

    private fun sendNotification() {
        val now = Date()
        // Uses the same pattern that lastDateLocation parses with, so the saved string can be read
        // back on the next call.
        val dt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)
        val date = lastDateLocation()

        if (date == null) {
            sessionManager?.dateLocation = dt
            sendNotificationService(sessionManager?.latitude, sessionManager?.longitude)
        } else if (checkRangeDates(now, date)) {
            sessionManager?.dateLocation = dt
            sendNotificationService(sessionManager?.latitude, sessionManager?.longitude)
        }
    }

    private fun sendNotificationService(latitude: String?, longitude: String?) {
        val sessionManager = sessionManager
        sessionManager?.let {
            // Nothing is sent without a login and both coordinates. A missing company gives an
            // empty clientId.
            if (it.isLogin() && latitude != null && longitude != null) {
                val accessToken = it.userToken
                val clientId: String = it.company?.client_id ?: ""
                // The request is made later, inside the token success listener. A failed token
                // fetch sends nothing, yet the timestamp is already updated.
                FirebaseMessaging.getInstance().token.addOnSuccessListener { firebaseToken ->
                    if (accessToken != null && firebaseToken != null) {
                        RequestNotifications.sendLocation(
                            accessToken,
                            clientId,
                            firebaseToken,
                            latitude,
                            longitude
                        )
                    }
                }
            }
        }
    }

    init {
        // Every private method reaches the session through this field, so it must be set before
        // saveInMemory runs.
        sessionManager = SessionManager(mContext)
    }

    /* Metodo que guarda en memoria la ubicacion captada por el servicio */
    fun saveInMemory() {
        val location = getLocationResult()
        saveResults(location)
    }

    companion object {
        /**
         * Mutable and shared, so changing it alters the interval for every instance.
         */
        var MINUTES_SEND_NOTIFICATION = 15
    }
}
