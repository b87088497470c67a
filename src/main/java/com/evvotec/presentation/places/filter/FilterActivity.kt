/*
 * Lets the user pick place filters and hands the picks back to the screen that opened it. The
 * caller passes a JSON map under EXTRA_FILTERS, from section name to that section's filters.
 * onCreate decodes that map into filters before setupUI hands it to FilterAdapter. The filter
 * button encodes the adapter's list back to JSON under the same key and finishes with RESULT_OK.
 * Up navigation only goes back and sets no result.
 */
package com.evvotec.presentation.places.filter

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvotec.R
import com.evvotec.models.Filter
import com.evvotec.presentation.base.RxBaseActivity
import com.evvotec.presentation.places.adapter.FilterAdapter

class FilterActivity : RxBaseActivity() {

    companion object {
        /**
         * The same key names the incoming extra and the returned extra, and both hold a JSON
         * string.
         */
        const val EXTRA_FILTERS = "filters"
    }

    /**
     * Assigned only in setupUI, so reading it before setupUI runs throws.
     */
    private lateinit var filterAdapter: FilterAdapter

    /**
     * Stays an empty map when no extra is passed, so the adapter then gets no sections.
     */
    var filters: Map<String, List<Filter>> = mutableMapOf()

    private fun setupToolbar() {
        // Density converts dp to pixels: with density 2.0, the 14 used below becomes 28 px.
        val scale = resources.displayMetrics.density

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        findViewById<Toolbar>(R.id.toolbar)?.visibility = View.VISIBLE

        // Collapsing with animation off makes the screen open compact instead of animating shut.
        findViewById<AppBarLayout>(R.id.app_bar)?.setExpanded(false, false)
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(
            ContextCompat.getColor(applicationContext, R.color.primary)
        )
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).setContentScrim(
            ContextCompat.getDrawable(applicationContext, R.color.primary)
        )
        // The safe cast yields null when content's parent is not a CoordinatorLayout, and the
        // behavior is then skipped.
        val coordinatorLayout =
            findViewById<ConstraintLayout>(R.id.content)?.layoutParams as? CoordinatorLayout.LayoutParams
        // ScrollingViewBehavior places the content under the app bar and links its scrolling to
        // the bar.
        coordinatorLayout?.behavior = AppBarLayout.ScrollingViewBehavior()
        findViewById<ConstraintLayout>(R.id.content)?.requestLayout()
        findViewById<View>(R.id.view_only_title).background =
            ContextCompat.getDrawable(applicationContext, R.color.primary)
        findViewById<View>(R.id.view_only_title)?.visibility = View.VISIBLE
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.expandedTitleGravity = Gravity.BOTTOM
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.expandedTitleMarginBottom = (14 * scale).toInt()
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)?.title = "Filtros"
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).setCollapsedTitleTextColor(
            ContextCompat.getColor(this, R.color.white)
        )
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).setExpandedTitleColor(
            ContextCompat.getColor(this, R.color.white)
        )
        // The up arrow is tinted white only when the toolbar has one, and the tinted drawable is
        // set back on the toolbar.
        val upArrow = findViewById<Toolbar>(R.id.toolbar).navigationIcon
        if (upArrow != null) {
            upArrow.colorFilter =
                PorterDuffColorFilter(
                    ContextCompat.getColor(this, R.color.white),
                    PorterDuff.Mode.SRC_ATOP
                )
            findViewById<Toolbar>(R.id.toolbar).navigationIcon = upArrow
        }
    }

    private fun setupUI() {
        // Depends on onCreate having already decoded the extra into filters.
        filterAdapter = FilterAdapter(filters)
        val filterRecyclerview = findViewById<RecyclerView>(R.id.filterRecyclerview)
        filterRecyclerview.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        filterRecyclerview.adapter = filterAdapter

        findViewById<AppCompatButton>(R.id.filterButton).setOnClickListener {
            val returnIntent = Intent()
            val gson = Gson()
            // Encodes whatever getFilterList returns, so the caller can decode the result under
            // the same key.
            returnIntent.putExtra(EXTRA_FILTERS, gson.toJson(filterAdapter.filterList))
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be inflated before any setup method looks up its views.
        setContentView(R.layout.rx_activity_filter)

        intent.extras?.let {
            it.getString(EXTRA_FILTERS)?.let { stringFilters ->
                val type = object : TypeToken<Map<String, List<Filter>>>() {}.type
                filters = Gson().fromJson(stringFilters, type)
            }
        }

        setupToolbar()
        setupUI()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Returning true marks the up press as handled, and no result is set on this path.
        onBackPressed()
        return true
    }
}
