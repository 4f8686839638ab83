/*
 * Watches WebView navigation for a redirect to the app URL that carries an access token, cuts the
 * token out and passes it to startLogin. Both shouldOverrideUrlLoading overloads use the same
 * matching, so the same redirect is caught whichever one the WebView calls. Each page load turns
 * the two progress callbacks on at start and off at finish. After each page finishes, a script
 * adds a viewport meta tag, and on phones it also sets the body zoom.
 */
package ru.talsalor.component.authorization.fragments.login.sberbank.common

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.regex.Pattern
import ru.talsalor.TalsalorApp
import ru.talsalor.R

class AuthWebViewClient(
    private val startLogin: (token: String) -> Unit,
    private val setProgress: (state: Boolean) -> Unit,
    private val showProgress: (isVisible: Boolean) -> Unit
) : WebViewClient() {

    companion object {
        private const val ACCESS_TOKEN = "access_token"

        private const val APP_URL = "https://library.example/"

        private const val BASE_URL = "https://api.school.example"
        private const val CLIENT_ID = "YOUR_CLIENT_ID"
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // A null URL becomes an empty string, which never matches, so false is returned and the
        // WebView loads the page itself.
        val url = request.url?.toString() ?: ""
        var redirectFlag = false
        // Both substrings must be present. Returning true stops the WebView from loading the
        // redirect.
        if (url.contains(APP_URL) && url.contains(ACCESS_TOKEN)) {
            // The pattern stops at the first character that is not a letter, digit or underscore.
            // For example, "...#access_token=abc123&expires=3600" matches "access_token=abc123",
            // and the prefix is stripped to leave "abc123".
            val m = Pattern.compile("access_token=[\\w]*").matcher(url)
            if (m.find()) {
                var token = m.group()
                token = token.replace("access_token=", "")
                startLogin(token)
            }
            // This is set even when no token was found, so the redirect is still blocked without
            // startLogin being called.
            redirectFlag = true
        }

        return redirectFlag
    }

    /**
     * String-based overload used by older WebView versions, with the same logic as the
     * request-based one.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        var redirectFlag = false
        if (url.contains(APP_URL) && url.contains(ACCESS_TOKEN)) {
            val m = Pattern.compile("access_token=[\\w]*").matcher(url)
            if (m.find()) {
                var token = m.group()
                token = token.replace("access_token=", "")
                startLogin(token)
            }
            redirectFlag = true
        }

        return redirectFlag
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        setProgress(true)
        showProgress(true)
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        setProgress(false)
        showProgress(false)
        // Only the non-tablet branch below uses zoom, so the value there is 0.7.
        val zoom = if (TalsalorApp.instance.resources.getBoolean(R.bool.is_tablet)) "0.4" else "0.7"
        // The javascript: URL runs in the loaded page and appends the meta tag to the first head
        // element.
        view.loadUrl(
            if (TalsalorApp.instance.resources.getBoolean(R.bool.is_tablet).not()) {
                "javascript:var newMeta = document.createElement('meta');" +
                    "newMeta.setAttribute('name', 'viewport');" +
                    "newMeta.setAttribute('content', 'user-scalable=no, width=device-width, initial-scale=0.7');" +
                    "document.getElementsByTagName('head')[0].appendChild(newMeta);" +
                    "document.body.style.zoom = $zoom"
            } else {
                "javascript:var newMeta = document.createElement('meta');" +
                    "newMeta.setAttribute('name', 'viewport');" +
                    "newMeta.setAttribute('content', 'user-scalable=no, width=device-width, initial-scale=0.7');" +
                    "document.getElementsByTagName('head')[0].appendChild(newMeta);"
            }
        )
    }
}
