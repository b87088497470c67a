package com.evvotec.benefits

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.evvotec.AppTest
import com.evvotec.R
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.stubs.ApiServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The seed user's home, and the activities the app starts from there. */
abstract class BenefitsAppTest : AppTest() {

    /** Taps the bottom navigation's notifications item. */
    fun openNotifications(activity: BaseMainActivity) {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.notificationsListFragment
        waitForDestination(activity, R.id.notificationsListFragment)
    }

    /** Opens the side drawer, as home's menu button does (without the sliding, which needs drawing), and taps this item. */
    fun drawer(activity: BaseMainActivity, item: String) {
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        waitForText(activity, item)
        click(activity, item)
    }

    fun home(): BaseMainActivity = signIn().let { launchApp() }.also { waitForDestination(it, R.id.homeFragment) }

    /** The next activity [from] started whose class name ends with [name], started as Android would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent: Intent = generateSequence { shadowOf(from).nextStartedActivity }.first { it.component?.className == type.name }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id)?.isShown == true

    fun calls(prefix: String) = ApiServer.calls.count { it.startsWith(prefix) }

    fun benefits(name: String) = ApiServer.state.data.getAsJsonObject("benefits").getAsJsonArray(name).map { it.asJsonObject }
}
