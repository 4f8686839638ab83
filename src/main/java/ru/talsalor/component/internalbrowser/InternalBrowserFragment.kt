/*
 * Shows one web page inside the app. create packs the URL and optional title into the arguments,
 * and providePresenter reads them back for the Koin-built presenter. On first attach the presenter
 * calls initActionBar and then initScreen. Back walks the WebView history first and only then asks
 * the presenter to leave, while the toolbar's up arrow leaves at once.
 */
package ru.talsalor.component.internalbrowser

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.parametersOf
import ru.talsalor.R
import ru.talsalor.extension.setVisible
import ru.talsalor.presentation.global.BaseFragment

/**
 * A web page inside the app (games, FAQ, help and profile links): a toolbar with the title and a
 * WebView that keeps the page from being dragged sideways.
 */
class InternalBrowserFragment : BaseFragment(), InternalBrowserView {

    companion object {
        private const val EXTRA_URL = "EXTRA_URL"
        private const val EXTRA_TITLE = "EXTRA_TITLE"

        /**
         * title may be null; it is stored as is and the presenter turns null into an empty toolbar
         * title.
         */
        fun create(url: String, title: String?): InternalBrowserFragment {
            return InternalBrowserFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_URL, url)
                    putString(EXTRA_TITLE, title)
                }
            }
        }
    }

    @InjectPresenter
    internal lateinit var presenter: InternalBrowserPresenter

    @ProvidePresenter
    fun providePresenter() = getDefaultScope().get<InternalBrowserPresenter> {
        // A missing URL becomes an empty string instead of failing; both values are strings, so
        // they must stay in the order url, title.
        parametersOf(requireArguments().getString(EXTRA_URL) ?: "", requireArguments().getString(EXTRA_TITLE))
    }

    override val layoutRes: Int
        get() = R.layout.fragment_internal_browser

    /**
     * Always returns true, so the press counts as handled whether the WebView went back a page or
     * the presenter exited.
     */
    override fun onBackPressed(): Boolean {
        val webView = view?.findViewById<WebView>(R.id.internal_browser_web_view)
        if (webView?.canGoBack() == true) {
            webView.goBack()
        } else {
            presenter.onBackPressed()
        }
        return true
    }

    override fun initActionBar(title: String) {
        // Returns without doing anything when the fragment has no view.
        val toolbar = view?.findViewById<Toolbar>(R.id.internal_browser_toolbar) ?: return
        (lifecycleActivity as? AppCompatActivity)?.apply {
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        toolbar.title = title
        // The up arrow skips the WebView history and goes straight to the presenter's exit.
        toolbar.setNavigationOnClickListener { presenter.onBackPressed() }
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun initScreen(url: String) {
        val webView = view?.findViewById<WebView>(R.id.internal_browser_web_view) ?: return
        val progress = view?.findViewById<ProgressBar>(R.id.internal_browser_progress)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.setOnTouchListener(InternalBrowserWebViewTouchListener())
        // The progress bar is shown just before loadUrl and hidden here when a page finishes;
        // nothing in this screen shows it again for later navigation inside the page.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                progress?.setVisible(false)
            }
        }
        progress?.setVisible(true)
        webView.loadUrl(url)
    }

}
