/*
 * Shows one of three site texts (privacy policies, terms and conditions or data treatment) as
 * HTML, picked by the infoType navigation argument. onViewCreated gets a BaseMainViewModel scoped
 * to the hosting activity and observes its app LiveData. A null state makes it call getFullApp().
 * Error and Loading put a fixed message in the text view, and Success hands the matching site
 * field to setupWebView. showToolbar is called both when the view is built and on every resume.
 */
package com.evvotec.presentation.general

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.evvotec.R
import com.evvotec.presentation.AppSealed
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.InfoType
import com.evvotec.presentation.base.RxBaseFragment

class InfoSiteFragment : RxBaseFragment() {

    /**
     * Built lazily from the fragment's arguments Bundle by InfoSiteFragmentArgs.fromBundle, so a
     * missing title or infoType throws on first access.
     */
    private val args: InfoSiteFragmentArgs by navArgs()
    /**
     * Stays null until onViewCreated runs with an attached activity, so the calls on it here are
     * skipped until then.
     */
    private var baseMainViewModel: BaseMainViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.rx_fragment_infosite, container, false)
    }

    override fun onResume() {
        super.onResume()
        baseMainViewModel?.showToolbar()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            // Scoping to the activity returns the same instance to every owner that asks with that
            // activity and class.
            baseMainViewModel = ViewModelProvider(it, ViewModelLoadFactory(it))[BaseMainViewModel::class.java]
            // The observer is tied to the view's lifecycle, so it stops with the view and
            // requireView() inside it has a view to return.
            baseMainViewModel?.app?.observe(viewLifecycleOwner) { state ->
                if (state != null) {
                    when (state) {
                        is AppSealed.Error -> {
                            requireView().findViewById<TextView>(R.id.infoSiteTextview).setText("No se ha podido cargar correctamente esta informaci\u00f3n")
                        }
                        is AppSealed.Loading -> {
                            requireView().findViewById<TextView>(R.id.infoSiteTextview).setText("Cargando...")
                        }
                        is AppSealed.Success -> {
                            when(args.infoType) {
                                // A missing site or field falls back to "", so the WebView loads
                                // an empty page instead of the callback failing on null.
                                InfoType.POLITICS -> setupWebView(state.app.site?.privacy_policies ?: "")
                                InfoType.TERMS_AND_CONDITIONS -> setupWebView(state.app.site?.terms_and_conditions ?: "")
                                InfoType.DATA_TREAMENT -> setupWebView(state.app.site?.data_treatment ?: "")
                            }
                        }
                    }
                } else {
                    // A null state means nothing is loaded yet, so the full app is requested
                    // instead of drawing anything.
                    baseMainViewModel?.getFullApp()
                }
            }
            baseMainViewModel?.showToolbar()
        }
    }

    /**
     * Reloads the WebView each time Success arrives, after dropping the cache (including disk
     * files) and back history left by earlier content.
     */
    fun setupWebView(content: String) {
        val webView = requireView().findViewById<WebView>(R.id.infoSiteWebView)
        webView.clearCache(true)
        webView.clearHistory()
        webView.visibility = View.VISIBLE
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        // With a null base URL the page is loaded as about:blank, so relative links in the content
        // have nothing to resolve against.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
    }

}
