/*
 * Checks the notifications screens: the paged list opened from home, the older detail activity for
 * several notification kinds, and the detail fragment reached through the navigation graph. Pages
 * are loaded by dragging the list with synthetic touch events, and the server's call log confirms
 * one request per page. Reads are checked on the server side, where opening a notification adds to
 * its seen_by list.
 */
package com.evvotec.benefits

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.presentation.notifications.NotificationsListFragmentDirections
import com.evvotec.view.notifications.activities.NotificationDetailActivity
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Notifications: the paged list, the detail of each kind, the new-generation detail. */
class NotificationsTest : BenefitsAppTest() {

    @Test
    fun listsMyNotificationsPageByPage() {
        val activity = home()
        openNotifications(activity)
        waitForText(activity, "¡Bienvenida a Marca Ejemplo!")
        assertEquals("Notificaciones", activity.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).title)
        // the bar has room for its title to collapse into the toolbar: without it the title is not drawn
        assertTrue(activity.findViewById<AppBarLayout>(R.id.app_bar).totalScrollRange > 0)
        val list = activity.findViewById<RecyclerView>(R.id.rv_list)
        assertEquals(10, list.adapter!!.itemCount)
        // drag the list upwards, as a finger does, until its end shows and the next page comes
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 400f, 0))
        // Each move lowers y by 40, from 380 to -1980 (60 moves), and its time is t + 400 - y /
        // 10, so times rise along the drag: t + 362 first, t + 598 last, before the ACTION_UP at t
        // + 700.
        for (y in 380 downTo -2000 step 40) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y / 10, MotionEvent.ACTION_MOVE, 100f, y.toFloat(), 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100f, -2000f, 0))
        waitUntil("second page") { list.adapter!!.itemCount == 12 }
        // Two pages mean two list requests, each answered with 200.
        assertEquals(2, calls("GET /v5/me/notifications/ 200"))
    }

    @Test
    fun readsANotificationOfEachKind() {
        val activity = home()
        openNotifications(activity)
        waitForText(activity, "¡Bienvenida a Marca Ejemplo!")
        click(activity, "¡Bienvenida a Marca Ejemplo!")
        // The click opens the message in a separate detail activity, and the checks that follow
        // run on that activity.
        val message = follow(activity, NotificationDetailActivity::class.java)
        waitForText(message, "Descubre promociones")
        click(message, "Ver más")
        assertEquals(Intent.ACTION_VIEW, shadowOf(message).nextStartedActivity.action)

        // Launches the detail directly for one uid with by_push false and returns the created
        // activity, so each kind is checked on its own screen.
        fun open(uid: String) = launch(NotificationDetailActivity::class.java) { putExtra("notification_uid", uid); putExtra("by_push", false) }.get()
        waitForText(open("ntf-02"), "Video: M7lc1UVf-VE (reproduciendo)")
        waitForText(open("ntf-03"), "¿Con qué frecuencia visitas nuestras estaciones?")
        waitForText(open("ntf-04"), "Café americano gratis")
        // Opening ntf-02 is expected to leave exactly one entry in its seen_by list on the server.
        assertTrue(benefits("notifications").first { it.get("uid").asString == "ntf-02" }.getAsJsonArray("seen_by").size() == 1)
    }

    @Test
    fun newGenerationDetailByItsAction() {
        val activity = home()
        openNotifications(activity)
        waitForText(activity, "Así funciona el autoservicio")
        // Navigates straight to the new detail fragment with the notification's uid and title as
        // arguments, instead of tapping the list.
        activity.findNavController(R.id.nav_host_fragment).navigate(
            NotificationsListFragmentDirections.actionNotificationsListFragmentToDetailNotificationFragment("ntf-01", "¡Bienvenida a Marca Ejemplo!"))
        waitForDestination(activity, R.id.detailNotificationFragment)
        waitForText(activity, "Descubre promociones, sorteos y cupones pensados para ti.")
        // The info button is expected on screen for this notification.
        assertTrue(shown(activity, R.id.btn_info))
    }
}
