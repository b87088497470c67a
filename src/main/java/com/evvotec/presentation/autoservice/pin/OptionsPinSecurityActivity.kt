/*
 * Shows a screen offering to create or modify the user's security PIN, enabling only the option
 * that fits whether the user already has one. On creation it styles a collapsed toolbar and draws
 * the options once from the view model's cached PIN flag. When that flag is false, it also asks
 * the view model to refresh the user. The user LiveData observer then shows or hides a loading
 * dialog and redraws the options from the fetched has_pin. Either option launches
 * HandlePinSecurityActivity with a mode extra and closes this screen.
 */
package com.evvotec.presentation.autoservice.pin

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.evvotec.R
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseActivity
import com.evvotec.util.GeneralState

class OptionsPinSecurityActivity : RxBaseActivity() {
    /**
     * Assigned in onCreate before setupUI or setupObservers run, since both read it.
     */
    private lateinit var baseMainViewModel: BaseMainViewModel

    /**
     * The observer is bound to this activity's lifecycle. Only a SUCCESS carrying a non-null user
     * redraws the options, so an ERROR leaves whatever setupUI drew from the cached flag.
     */
    private fun setupObservers() {
        baseMainViewModel.user.observe(this) {
            // A null value or any other status falls through to the empty else branch.
            when (it?.status) {
                GeneralState.LOADING -> showLoadingDialog()
                GeneralState.SUCCESS -> {
                    dismissLoadingDialog()
                    it.user?.let { user ->
                        setupUI(user.has_pin)
                    }
                }
                GeneralState.ERROR -> {
                    dismissLoadingDialog()
                }
                else -> {}

            }
        }
    }

    private fun setupToolbar() {
        // Density converts dp to pixels; on a 3.0-density screen the 14 dp bottom margin becomes
        // 42 px.
        val scale = resources.displayMetrics.density

        setSupportActionBar(findViewById(R.id.toolbar))
        // The !! throws if setSupportActionBar found no toolbar, so the layout must contain
        // R.id.toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        val toolbarParams = findViewById<Toolbar >(R.id.toolbar)
        toolbarParams?.visibility = View.VISIBLE

        // Collapses the app bar without animation, so the screen opens with the toolbar already
        // closed.
        findViewById<AppBarLayout>(R.id.app_bar)?.setExpanded(false, false)
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.primary))
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).contentScrim = ContextCompat.getDrawable(applicationContext, R.color.primary)
        (findViewById<CoordinatorLayout>(R.id.content)?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior = AppBarLayout.ScrollingViewBehavior()
        // requestLayout makes the newly assigned scrolling behavior take effect.
        findViewById<CoordinatorLayout>(R.id.content)?.requestLayout()
        findViewById<View>(R.id.view_only_title).background = ContextCompat.getDrawable(applicationContext, R.color.primary)
        findViewById<View>(R.id.view_only_title)?.visibility = View.VISIBLE
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.expandedTitleGravity = Gravity.BOTTOM
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.expandedTitleMarginBottom = (14 * scale).toInt()
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.title = "PIN de seguridad"
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white))
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).setExpandedTitleColor(ContextCompat.getColor(this, R.color.white))
        // SRC_ATOP keeps the icon's shape and alpha but paints it white; it is reassigned so the
        // toolbar shows the tinted drawable.
        val backArrow = findViewById<Toolbar>(R.id.toolbar).navigationIcon
        if (backArrow != null) {
            backArrow.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
            findViewById<Toolbar>(R.id.toolbar).navigationIcon = backArrow
        }
    }

    /**
     * Runs more than once: from onCreate and on every successful user load. Setting listeners
     * again replaces the previous ones, so they never stack.
     */
    private fun setupUI(hasPin: Boolean) {
        if(hasPin) {
            findViewById<AppCompatTextView>(R.id.createTextview).isEnabled = false
            findViewById<AppCompatTextView>(R.id.createTextview).setTextColor(ContextCompat.getColor(this, R.color.grey_light_color))
            findViewById<AppCompatTextView>(R.id.modifyTextview).isEnabled = true
            findViewById<AppCompatTextView>(R.id.modifyTextview).setTextColor(ContextCompat.getColor(this, R.color.accent))
        } else {
            findViewById<AppCompatTextView>(R.id.modifyTextview).isEnabled = false
            findViewById<AppCompatTextView>(R.id.modifyTextview).setTextColor(ContextCompat.getColor(this, R.color.grey_light_color))
        }

        // Clicking finishes this screen after starting the handler, so returning from the handler
        // skips this menu.
        findViewById<AppCompatTextView>(R.id.createTextview).setOnClickListener {
            var intent = Intent(this, HandlePinSecurityActivity::class.java)
            intent.putExtra("mode", "create_pin")
            startActivity(intent)
            finish()
        }

        findViewById<AppCompatTextView>(R.id.modifyTextview).setOnClickListener {
            var intent = Intent(this, HandlePinSecurityActivity::class.java)
            intent.putExtra("mode", "modify_pin")
            startActivity(intent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rx_activity_options_pin_security)
        // ViewModelProvider keeps the same view model instance across configuration changes of
        // this activity.
        baseMainViewModel = ViewModelProvider(this, ViewModelLoadFactory(this)).get(BaseMainViewModel::class.java)
        setupToolbar()
        // Draws from the cached flag right away, so the options appear before any refresh
        // completes.
        setupUI(baseMainViewModel.userHasPinSecurity())
        // Refreshes only when the cached flag is false; a true flag is used as is.
        if(!baseMainViewModel.userHasPinSecurity()) {
            baseMainViewModel.updateUser()
        }
        // LiveData delivers its latest value once the activity becomes active, so a result from
        // updateUser is not lost by observing afterwards.
        setupObservers()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation is routed through back handling, and returning true marks it as handled.
        onBackPressed()
        return true
    }

}
