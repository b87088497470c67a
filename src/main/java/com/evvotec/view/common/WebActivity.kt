/*
 * Loads the page named by the "url" extra into a WebView with JavaScript enabled, under an
 * optional title and the same colored header used by the other info screens. onCreate builds a
 * progress dialog that cannot be cancelled. The WebChromeClient's progress callbacks drive that
 * dialog through showLoad and hideLoad, which share the dialog field.
 */
package com.evvotec.view.common

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.util.SessionManager
import com.evvotec.util.isColorDark

class WebActivity : BaseActivity() {

    /**
     * Stays null until onCreate builds it, so showLoad and hideLoad do nothing before then.
     */
    private var dialog: ProgressDialog? = null

    fun hideLoad() {
        // The isFinishing check keeps the dialog from being shown or dismissed once the activity
        // is closing, when its window may no longer be valid.
        if (!isFinishing) {
            dialog?.dismiss()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_web)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val url = intent.getSerializableExtra("url") as? String
        val title = intent.getSerializableExtra("title") as? String

        supportActionBar?.title = ""

        // An empty or missing title hides the view entirely, so it takes no space in the header.
        if (title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tv_title).text = title ?: ""
        findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
        // Indeterminate and not cancelable, so back cannot dismiss it until the page reports full
        // progress.
        dialog = ProgressDialog(this).apply {
            isIndeterminate = true
        }
        dialog?.setMessage("Cargando...")
        dialog?.setCancelable(false)
        dialog?.setIndeterminateDrawable(resources.getDrawable(R.drawable.circle_progress))

        findViewById<WebView>(R.id.webview).webChromeClient = object : WebChromeClient() {
            // Runs repeatedly as loading advances. Each call shows the dialog again, and only
            // progress 100 dismisses it, so a later navigation inside the page brings the dialog
            // back.
            override fun onProgressChanged(view: WebView, progress: Int) {
                showLoad()
                if (progress == 100) {
                    hideLoad()
                }
            }
        }

        // Without a url extra, a fixed fallback address is loaded.
        findViewById<WebView>(R.id.webview).loadUrl(url ?: "http://app.example")

        if (BuildConfig.COLOR_LEVEL) {
            val color = SessionManager(this).getDefaultBenefitProgram()?.getSafeColor() ?: "FFFFFF"

            findViewById<ConstraintLayout>(R.id.header).background = ColorDrawable(Color.parseColor("#$color"))
            supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#$color")))

            if (color.isColorDark()) {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left)
            } else {
                findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }
    }

    fun showLoad() {
        if (!isFinishing) {
            dialog?.show()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onDestroy() {
        dialog?.dismiss()
        dialog = null
        super.onDestroy()
    }

    override fun showMessageError(message: String) {
        super.showMessage(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), message)
    }

}
