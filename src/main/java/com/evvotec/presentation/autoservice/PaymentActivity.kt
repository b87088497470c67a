/*
 * Shows a web payment page in a WebView and turns the page's final redirect into this activity's
 * result. The URL comes from the EXTRA_URL_PAYMENT intent extra, and a loading dialog stays up
 * until a page finishes loading. Any request whose last path segment is "ok" sets RESULT_OK and
 * closes the screen. A "ko" segment, or the toolbar back icon, closes it without setting a result,
 * so the caller gets Android's default cancelled result. The system back button is disabled, so
 * these are the only ways to leave.
 */
package com.evvotec.presentation.autoservice

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.evvotec.R
import com.evvotec.presentation.base.RxBaseActivity

class PaymentActivity : RxBaseActivity() {

    companion object {
        /**
         * Intent extra key for the payment page URL; callers must put the URL under this exact
         * key.
         */
        const val EXTRA_URL_PAYMENT = "urlPayment"
    }

    private fun setupToolbar() {
        findViewById<TextView>(R.id.paymentNameTextView).text = "Pago"

        // Finishing here sets no result, so the caller sees a cancellation, the same as a "ko"
        // outcome.
        findViewById<ImageView>(R.id.paymentBackImageView).setOnClickListener {
            finish()
        }
    }

    // Back presses are ignored on this screen.
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.rx_activity_payment)

        setupToolbar()

        // The dialog is dismissed in onPageFinished below.
        showLoadingDialog(getString(R.string.loader_payment_result))

        findViewById<WebView>(R.id.webview).settings.setSupportMultipleWindows(true)
        // Clearing the cache and history means no pages or cached content from an earlier payment
        // are reused.
        findViewById<WebView>(R.id.webview).clearCache(true)
        findViewById<WebView>(R.id.webview).clearHistory()
        findViewById<WebView>(R.id.webview)?.settings?.javaScriptEnabled = true
        findViewById<WebView>(R.id.webview).settings.setJavaScriptCanOpenWindowsAutomatically(true)
        findViewById<WebView>(R.id.webview).settings.mixedContentMode =
            WebSettings.MIXED_CONTENT_NEVER_ALLOW

        // If the extra is missing, an empty URL is loaded.
        findViewById<WebView>(R.id.webview).loadUrl(intent.getStringExtra(EXTRA_URL_PAYMENT) ?: "")

        findViewById<WebView>(R.id.webview).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            // The payment outcome is signalled by requests to "/ok" or "/ko" URLs.
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                val path = request?.url?.lastPathSegment ?: ""
                if (path == "ok") {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else if (path == "ko") {
                    finish()
                }
                // The request still goes ahead normally; this check only watches the URLs and
                // never replaces the response.
                return super.shouldInterceptRequest(view, request)
            }

            // Every navigation is loaded inside this WebView, so the payment flow never moves to
            // an external browser.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // This runs after every page load, not just the first one.
                dismissLoadingDialog()
            }
        }
    }
}
