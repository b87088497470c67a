package com.evvotec.service.location

import com.evvotec.interactors.LocationInteractor

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build

import androidx.lifecycle.LifecycleService
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.maps.model.LatLng
import com.evvotec.util.TrackingUtility

class TrackingService : LifecycleService() {

    private var serviceKilled = false
    var lastPosition: LatLng? = null
    private var _isGpsEnabled = true

    companion object {
        val currentPosition = MutableLiveData<LatLng?>()
        val isTracking = MutableLiveData<Boolean>()
        val isDeniedPermission = MutableLiveData<Boolean>()
        val getPlaces = MutableLiveData<LatLng>()
        val isGpsEnabled = MutableLiveData<Boolean>()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            when (it.action) {
                "ACTION_START_OR_RESUME_SERVICE" -> {
                    isTracking.postValue(true)
                }
                "ACTION_PAUSE_SERVICE" -> {
                    isTracking.postValue(false)
                }
                "ACTION_STOP_SERVICE" -> {
                    killerService()
                }
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun killerService() {
        serviceKilled = true
        lastPosition = null
        isTracking.postValue(false)

        postInitValues()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }

        stopSelf()
    }

    private fun postInitValues() {
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        isTracking.postValue(false)
        currentPosition.postValue(null)
    }

    private lateinit var locationManager: LocationManager

    @SuppressLint("MissingPermission")
    private fun updateLocationTracking(isTracking: Boolean) {
        if (isTracking) {
            if (TrackingUtility.hasLocationPermissions(applicationContext)) {
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    TrackingUtility.MIN_TIME_UPDATES,
                    1.5f,
                    locationListener
                )
                isDeniedPermission.postValue(false)

            } else {
                isDeniedPermission.postValue(true)
            }
        } else {
            if(_isGpsEnabled) {
                locationManager.removeUpdates(locationListener)
            }
        }
    }

    /**
     * LOCATION LISTENER
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(result: Location) {
            isTracking.value?.let {
                if (it) {
                    LocationInteractor(applicationContext, listOf(result)).saveInMemory()
                    val newPoint = LatLng(result.latitude, result.longitude)

                    lastPosition?.let { lastPoint ->
                        val locLast = Location("loc1")
                        locLast.latitude = lastPoint.latitude
                        locLast.longitude = lastPoint.longitude

                        val locNew = Location("loc2")
                        locNew.latitude = newPoint.latitude
                        locNew.longitude = newPoint.longitude

                        val distance = locLast.distanceTo(locNew)

                        if (distance >= TrackingUtility.DISTANCE_LOCATION_INTERVAL) {
                            getPlaces.postValue(newPoint)
                        }

                        lastPosition = newPoint
                    } ?: run {
                        lastPosition = newPoint
                    }

                    currentPosition.postValue(
                        LatLng(
                            result.latitude,
                            result.longitude
                        )
                    )
                }
            }
        }

        override fun onProviderDisabled(provider: String) {
            isGpsEnabled.postValue(false)
            currentPosition.postValue(null)
        }

        override fun onProviderEnabled(provider: String) {
            isGpsEnabled.postValue(true)
            currentPosition.postValue(lastPosition)
        }
    }

    /**
     * LIFECYCLE
     */
    override fun onCreate() {
        super.onCreate()

        postInitValues()

        isTracking.observe(this) { tracking ->
            updateLocationTracking(tracking)
        }

        isGpsEnabled.observe(this) {
            _isGpsEnabled = it
        }
    }

    override fun onDestroy() {
        locationManager.removeUpdates(locationListener)
        super.onDestroy()
    }
}
