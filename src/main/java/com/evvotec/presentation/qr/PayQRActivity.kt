/*
 * Runs the pay-QR screen. onCreate inflates the layout, styles the collapsing toolbar, and then
 * starts navigation at the preview fragment, passing the launching intent's extras on as that
 * fragment's arguments. setupToolbar looks up views in the inflated layout, so it must run after
 * setContentView. It is public and takes a title that defaults to the payment_qr string. Pressing
 * up closes the whole activity instead of popping the navigation back stack.
 */
package com.evvotec.presentation.qr

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.evvotec.R
import com.evvotec.presentation.base.RxBaseActivity

class PayQRActivity : RxBaseActivity() {

  /** NavController for the pay QR graph. */
  private lateinit var navController: NavController

  /** True when onCreate received saved state, so the back stack is restored. */
  private var restoredState = false


  /**
   * If the nav_pay_qr container is not a NavHostFragment, this returns early, navController stays
   * uninitialized and no fragment is shown.
   */
  private fun setupNavigation() {
    val host = (supportFragmentManager.findFragmentById(R.id.nav_pay_qr) as? NavHostFragment)
      ?: return
    navController = host.navController
    // The start fragment is chosen explicitly, and intent.extras, which may be null, become its
    // arguments, so any keys the caller put are seen there unchanged.
    if (!restoredState) navController.navigate(R.id.previewQRFragment, intent.extras)
  }

  fun setupToolbar(title: String = this.getString(R.string.payment_qr)) {
    // Density converts dp to pixels. For example, at a density of 2.0 the 14 dp bottom title
    // margin set below becomes 28 px.
    val scale = resources.displayMetrics.density

    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    // The !! holds because setSupportActionBar has just installed the toolbar as the action bar.
    supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    supportActionBar!!.setDisplayShowHomeEnabled(true)

    findViewById<Toolbar>(R.id.toolbar)?.visibility = View.VISIBLE
    // The app bar collapses without animation, so the screen opens with the compact toolbar rather
    // than the expanded header.
    findViewById<AppBarLayout>(R.id.app_bar)?.setExpanded(false, false)
    findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.primary))
    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).contentScrim =
      ContextCompat.getDrawable(applicationContext, R.color.primary)
    (findViewById<CoordinatorLayout>(R.id.content)?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior =
      AppBarLayout.ScrollingViewBehavior()
    // Just above, the content gets a ScrollingViewBehavior so that it is placed below and scrolls
    // with the app bar, and requestLayout applies that new behavior.
    findViewById<CoordinatorLayout>(R.id.content)?.requestLayout()
    findViewById<View>(R.id.view_only_title).background = ContextCompat.getDrawable(applicationContext, R.color.primary)
    findViewById<View>(R.id.view_only_title)?.visibility = View.VISIBLE

    // The expanded title sits at the bottom of the header, 14 dp up, and the title is white in
    // both its expanded and collapsed states.
    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.expandedTitleGravity = Gravity.BOTTOM
    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.expandedTitleMarginBottom = (14f * scale).toInt()
    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.title = title
    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)
      .setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white))
    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)
      .setExpandedTitleColor(ContextCompat.getColor(this, R.color.white))

    findViewById<Toolbar>(R.id.toolbar).apply {
      // Tints the up arrow white with SRC_ATOP, which keeps the icon's shape and replaces its
      // colour. Reassigning navigationIcon makes the toolbar show the tinted drawable. When there
      // is no icon, nothing changes.
      val upArrow = navigationIcon
      upArrow?.let { icon ->
        icon.colorFilter = PorterDuffColorFilter(
          ContextCompat.getColor(this@PayQRActivity, R.color.white),
          PorterDuff.Mode.SRC_ATOP
        )
        navigationIcon = icon
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    restoredState = savedInstanceState != null
    setContentView(R.layout.rx_activity_pay_qr)
    // The toolbar is styled before the first fragment is attached, so that fragment opens inside
    // the finished chrome.
    setupToolbar()
    setupNavigation()
  }

  /**
   * Finishes the activity on up navigation.
   */
  override fun onSupportNavigateUp(): Boolean {
    // Because this calls finish instead of navigating up, pressing up from any fragment ends the
    // flow and returns to the caller.
    finish()
    return true
  }


  /**
   * Intent extra keys, which setupNavigation forwards as-is to the start fragment.
   */
  companion object {
    const val EXTRA_CARD = "card"
    const val EXTRA_CONTENT = "content"
  }
}
