package ru.talsalor

import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Robolectric's web view, keeping every URL and script the app asks a page to load, in order (not only the last). */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    val loadedUrls = mutableListOf<String>()

    @Implementation
    public override fun loadUrl(url: String) {
        loadedUrls += url
        super.loadUrl(url)
    }
}
