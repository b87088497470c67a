// Part of the host-side stand-ins: Google Play services' map renderer (the remote "maps module" that the maps SDK
// loads from the Google Play services app, which doesn't exist here). The served SDK (play-services-maps 18.0.2) runs
// unchanged: install() hands it this module as its cached creator, so MapView and SupportMapFragment build their map
// from here. The map keeps the markers the app adds (their options), its camera and listeners; a marker tap reaches the
// app's OnMarkerClickListener through the SDK, and "my location" is the device's own last known fix (the location
// setting a test gives the LocationManager), delivered when the app enables the my-location layer.
package com.evvotec.stubs

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import java.lang.reflect.Method
import java.lang.reflect.Proxy

object MapsHost {

    /** One map the app obtained, with what the app put on it. */
    class StandInMap(val context: Context) {
        val markers = mutableListOf<Pair<MarkerOptions, Any>>()
        var camera = CameraPosition(LatLng(0.0, 0.0), 0f, 0f, 0f)
        var myLocationEnabled = false
        var markerClick: Any? = null
        var myLocationChange: Any? = null
        val delegate = proxy(IGoogleMapDelegate::class.java) { m, args -> mapCall(m, args) } as IGoogleMapDelegate

        /** Taps the marker with this title (or the first one at this position), as the user taps it on the map. */
        fun tap(title: String? = null, position: LatLng? = null) {
            val marker = markers.firstOrNull { (o, _) -> (title != null && o.title == title) || (position != null && o.position == position) }
                ?: error("no marker ${title ?: position} among ${markers.map { it.first.title ?: it.first.position }}")
            val listener = markerClick ?: return
            callBack(listener, marker.second)
        }

        private fun mapCall(m: Method, args: Array<out Any?>): Any? = when (m.name) {
            "addMarker" -> {
                val options = args[0] as MarkerOptions
                lateinit var marker: Any
                marker = proxy(m.returnType) { mm, a ->
                    when {
                        mm.returnType == LatLng::class.java -> options.position
                        mm.name == "zzl" -> options.title
                        mm.name == "zzk" -> options.snippet
                        mm.name == "zzj" -> "m" + markers.indexOfFirst { it.second === marker }
                        mm.name == "zzg" -> System.identityHashCode(marker)
                        mm.name == "zzC" -> a[0] === marker
                        mm.name == "zzn" -> { markers.removeAll { it.second === marker }; null }
                        else -> default(mm)
                    }
                }
                markers += options to marker
                marker
            }
            "clear" -> { markers.clear(); null }
            "getCameraPosition" -> camera
            "moveCamera", "animateCamera", "animateCameraWithCallback", "animateCameraWithDurationAndCallback" ->
                { (ObjectWrapper.unwrap(args[0] as IObjectWrapper) as? CameraPosition)?.let { camera = it }; null }
            "getUiSettings" -> proxy(m.returnType) { mm, _ -> default(mm) }
            "setMapStyle" -> true
            "isMyLocationEnabled" -> myLocationEnabled
            "setMyLocationEnabled" -> { myLocationEnabled = args[0] as Boolean; deliverMyLocation(); null }
            "setOnMarkerClickListener" -> { markerClick = args[0]; null }
            "setOnMyLocationChangeListener" -> { myLocationChange = args[0]; deliverMyLocation(); null }
            "getMyLocation" -> lastLocation()
            else -> default(m)
        }

        @SuppressLint("MissingPermission")
        private fun lastLocation(): android.location.Location? {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return manager.allProviders.mapNotNull { runCatching { manager.getLastKnownLocation(it) }.getOrNull() }.maxByOrNull { it.time }
        }

        /** With the layer on and a listener set, the map reports the device's position (later, as the map does). */
        private fun deliverMyLocation() {
            val listener = myLocationChange ?: return
            if (!myLocationEnabled) return
            Handler(Looper.getMainLooper()).post {
                val location = lastLocation() ?: return@post
                if (myLocationChange === listener)
                    callBack(listener, ObjectWrapper.wrap<android.location.Location>(location))
            }
        }
    }

    val maps = mutableListOf<StandInMap>()

    /** The map most recently handed to the app. */
    val map: StandInMap get() = maps.lastOrNull() ?: error("the app has obtained no map")

    /** Installs the stand-in module into the maps SDK (once per class loader) and forgets the maps of earlier runs. */
    fun install() {
        maps.clear()
        val cache = Class.forName("com.google.android.gms.maps.internal.zzca").getDeclaredField("zzc").apply { isAccessible = true }
        if (cache.get(null) != null) return
        val creatorType = cache.type
        cache.set(null, proxy(creatorType) { m, args ->
            when (m.returnType.simpleName) {
                "ICameraUpdateFactoryDelegate" -> proxy(m.returnType) { mm, a -> cameraUpdate(mm.name, a) }
                "IMapViewDelegate", "IMapFragmentDelegate" -> viewDelegate(m.returnType, args[0] as IObjectWrapper)
                "zzi" -> proxy(m.returnType) { _, a -> ObjectWrapper.wrap<Any>(a.firstOrNull() ?: "default") }
                else -> default(m)
            }
        })
    }

    /** The delegate behind a MapView or SupportMapFragment: a plain view, and the map once asked for. */
    private fun viewDelegate(type: Class<*>, contextWrapper: IObjectWrapper): Any {
        val context = ObjectWrapper.unwrap(contextWrapper) as Context
        var view: View? = null
        var map: StandInMap? = null
        fun map() = map ?: StandInMap(context).also { map = it; maps += it }
        return proxy(type) { m, args ->
            when (m.name) {
                "getView", "onCreateView" -> ObjectWrapper.wrap<View>(view ?: FrameLayout(context).also { view = it })
                "getMap" -> map().delegate
                "getMapAsync" -> {
                    val callback = args[0]!!
                    Handler(Looper.getMainLooper()).post {
                        callBack(callback, map().delegate)
                    }
                    null
                }
                "isReady" -> true
                else -> default(m)
            }
        }
    }

    private fun cameraUpdate(name: String, a: Array<out Any?>): IObjectWrapper = ObjectWrapper.wrap<Any>(
        when (name) {
            "newCameraPosition" -> a[0]
            "newLatLng" -> CameraPosition(a[0] as LatLng, 0f, 0f, 0f)
            "newLatLngZoom" -> CameraPosition(a[0] as LatLng, a[1] as Float, 0f, 0f)
            else -> name
        }!!
    )

    /** Calls the SDK's one-method callback (its Binder stub) through its public interface, as the remote side does. */
    private fun callBack(callback: Any, arg: Any?) {
        val method = generateSequence<Class<*>>(callback.javaClass) { it.superclass }.flatMap { it.interfaces.asSequence() }
            .flatMap { it.methods.asSequence() }.first { it.name == "zzb" && it.parameterTypes.size == 1 }
        method.invoke(callback, arg)
    }

    private fun default(m: Method): Any? = when (m.returnType) {
        java.lang.Boolean.TYPE -> false
        java.lang.Integer.TYPE -> 0
        java.lang.Float.TYPE -> 0f
        java.lang.Long.TYPE -> 0L
        java.lang.Double.TYPE -> 0.0
        else -> null
    }

    private fun proxy(type: Class<*>, handler: (Method, Array<out Any?>) -> Any?): Any {
        lateinit var self: Any
        self = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
            when (m.name) {
                "asBinder" -> null
                "hashCode" -> System.identityHashCode(self)
                "equals" -> self === args?.get(0)
                "toString" -> "StandIn(${type.simpleName})"
                else -> handler(m, args ?: emptyArray())
            }
        }
        return self
    }
}
