package com.evvotec.places

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.AppTest
import com.evvotec.R
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.presentation.home.adapters.ItemMenuAdapter
import com.evvotec.presentation.home.helper.ItemType
import com.evvotec.service.location.TrackingService
import com.evvotec.stubs.ApiServer
import com.google.gson.JsonObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The stations, self-service, cards, QR and history tests: the device's position, the processor. */
abstract class PlacesAppTest : AppTest() {

    private var tracking: ServiceController<TrackingService>? = null

    val places: JsonObject get() = ApiServer.state.data.getAsJsonObject("places")

    /** Sets the card processor stand-in to approve charges and cards: only tests do this. */
    fun processorPays() = places.getAsJsonObject("processor").addProperty("approves", true)

    /** The device's position (the location setting). */
    fun standAt(latitude: Double, longitude: Double) {
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; this.longitude = longitude; accuracy = 5f; time = System.currentTimeMillis()
        }
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
    }

    /** Runs the services the app started, as Android does. */
    fun runServices() {
        val service = tracking ?: Robolectric.buildService(TrackingService::class.java).create().also { tracking = it }
        generateSequence { shadowOf(context).nextStartedService }.forEach { service.withIntent(it).startCommand(0, 1) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The signed-in seed user's home, standing at this position. */
    fun home(latitude: Double = -12.0902, longitude: Double = -77.0206): BaseMainActivity {
        signIn()
        standAt(latitude, longitude)
        val activity = launchApp()
        shadowOf(activity).lastRequestedPermission?.let { asked ->
            // The user allows what the app asks for (location, camera, notifications)
            shadowOf(context).grantPermissions(*asked.requestedPermissions)
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        runServices()
        standAt(latitude, longitude)
        waitForDestination(activity, R.id.homeFragment)
        return activity
    }

    /** Taps home's "Autoservicio" once the app has found the station the user stands at, which enables it. */
    fun openSelfService(activity: BaseMainActivity) {
        val menu = activity.findViewById<RecyclerView>(R.id.rv_list)
        waitUntil("the nearby station") { (menu.adapter as ItemMenuAdapter).items.first { it.type == ItemType.AUTOSERVICE }.state }
        click(activity, "Autoservicio")
    }

    /** Past the complete-info gate, which goes on by itself when the user's data is complete (else "Guardar"). */
    fun throughCompleteInfo(activity: BaseMainActivity) {
        val gate = listOf(R.id.completeInfoFragment, R.id.completeInformationFragment)
        waitUntil("the complete-info gate passed") {
            if (destination(activity) in gate && texts(activity).contains("Guardar")) click(activity, "Guardar")
            shadowOf(activity).peekNextStartedActivity() != null || destination(activity) == R.id.termsConditionsFragment
        }
    }

    /** The activity the screen started (for a result or not), started by the host. */
    fun <T : Activity> started(from: Activity, type: Class<T>): T {
        var intent: Intent? = null
        waitUntil("${type.simpleName} started") {
            intent = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
            intent != null
        }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Returns a finished activity's result to the one that started it for that result. */
    fun returnResult(from: Activity, to: Activity) {
        val started = generateSequence { shadowOf(to).nextStartedActivityForResult }
            .firstOrNull { it.intent.component == from.componentName } ?: error("${from.localClassName} was not started for a result")
        shadowOf(to).receiveResult(started.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The payment processor's page in the payment screen's web view: submitted, then it loads ok or ko. */
    fun submitWebPage(payment: Activity, form: String = "{}") {
        val web = payment.findViewById<WebView>(R.id.webview)
        val url = Uri.parse(shadowOf(web).lastLoadedUrl)
        val redirect = ApiServer.answer("POST", url.path!!, emptyMap(), emptyMap(), form).body!!.asJsonObject.get("redirect").asString
        shadowOf(web).webViewClient.shouldInterceptRequest(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(redirect)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the row at this position of the list, as the user taps it. */
    fun clickItem(activity: Activity, list: Int, position: Int) {
        val view = activity.findViewById<RecyclerView>(list)
        waitUntil("row $position of ${activity.resources.getResourceEntryName(list)}") { view.findViewHolderForAdapterPosition(position) != null }
        view.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types digits on the screen's keypad (its keys show the digits in a shuffled order). */
    fun typeDigits(activity: Activity, digits: String) = digits.forEach { d ->
        fun keys(v: View): List<Button> = if (v is ViewGroup) (0 until v.childCount).flatMap { keys(v.getChildAt(it)) } else listOfNotNull(v as? Button)
        keys(activity.window.decorView).first { it.isShown && it.text.toString() == d.toString() }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun textOf(activity: Activity, id: Int): String =
        activity.findViewById<android.widget.TextView>(id).text.toString()

    fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id)?.isShown == true

    fun lastStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity
}
