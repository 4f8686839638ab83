/*
 * Login screen that loads an auth page in a WebView and relays the WebView client's callbacks to
 * SberbankLoginPresenter. The withPreLogout flag travels from create through the fragment
 * arguments into the Koin-built presenter. Once the activity exists, the WebView is configured and
 * the page is loaded, but only when the presenter's network receiver reports internet.
 */
package ru.talsalor.component.authorization.fragments.login.sberbank

import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.Toast
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf
import ru.talsalor.R
import ru.talsalor.component.authorization.fragments.login.sberbank.common.AuthWebViewClient
import ru.talsalor.presentation.global.BaseFragment

@Deprecated("Оффер отключён, логика на всякий случай пока остаётся")
class SberbankLoginFragment() : BaseFragment(), SberbankLoginView {

    companion object {
        const val EXTRA_WITH_PRELOGOUT = "extra_with_prelogout"

        /**
         * The flag is stored in the arguments Bundle, so it is still available to providePresenter
         * when the fragment is recreated.
         */
        fun create(withPreLogout: Boolean): SberbankLoginFragment {
            val fragment = SberbankLoginFragment()

            val bundle = Bundle()
            bundle.putBoolean(EXTRA_WITH_PRELOGOUT, withPreLogout)
            fragment.arguments = bundle

            return fragment
        }
    }

    @InjectPresenter
    internal lateinit var presenter: SberbankLoginPresenter

    @ProvidePresenter
    fun providePresenter(): SberbankLoginPresenter {
        // A missing arguments Bundle yields false, and the flag is passed to Koin as the
        // presenter's construction parameter.
        return get { parametersOf(arguments?.getBoolean(EXTRA_WITH_PRELOGOUT) ?: false) }
    }

    override val layoutRes: Int get() {
        return R.layout.fragment_login_sberbank_account
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If the layout has no login_webview, every call below becomes a no-op through the safe
        // calls, and the page never shows.
        val webView: WebView? = (view?.findViewById(R.id.login_webview) as WebView?)
        webView?.settings?.javaScriptEnabled = true
        // The three callbacks, in order: the first value goes to presenter.loginUser, the second
        // sets presenter.requestInProgess, and the third drives the progress indicator.
        webView?.webViewClient = AuthWebViewClient(
            {
                presenter.loginUser(it)
            },
            {
                presenter.requestInProgess = it
            }, {
                showProgress(it)
            })
        webView?.settings?.builtInZoomControls = false
        webView?.settings?.setSupportZoom(false);
        // Together with loadWithOverviewMode and useWideViewPort, this zooms the page out to fit
        // the screen width, and zoom is disabled.
        webView?.setInitialScale(1)
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.useWideViewPort = true

        loadLoginPage()
    }

    override fun onBackPressed(): Boolean {
        // Returns true in every case, so the back press is always consumed here after the
        // presenter is notified.
        super.onBackPressed()
        presenter.onBackPressed();
        return true
    }

    private fun loadLoginPage() {
        // When offline, only a toast is shown and nothing here retries the load.
        if (!presenter.networkStateReceiver.isInternetAvailable()) {
            context?.let {
                Toast.makeText(it, getString(R.string.error_no_internet_message_title), Toast.LENGTH_LONG).show()
            }
        } else {
            val webView: WebView? = (view?.findViewById(R.id.login_webview) as WebView?)
            // This clears cookies for every site, not only the login page. The page is loaded once
            // removal finishes.
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookies { webView?.loadUrl(presenter.authUrl) }
        }

    }
}
