/*
 * Builds the chat screen in code and links it to DialogPresenter in both directions. onCreate lays
 * out the header, the web view with its spinner, and the input row. It then loads the chat page
 * with a JavaScript bridge, attaches itself to the presenter and starts it with the conversation
 * id from the intent. The presenter calls back through the DialogView methods: page calls go
 * through callPage, which holds them until the first page load ends, and widget changes are posted
 * to the main thread. The page calls back through Bridge, which forwards each tap to the
 * presenter, and onDestroy detaches the view again.
 */
package io.jaldafen.android.presentation.mvp.dialog.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.jaldafen.android.BuildConfig
import io.jaldafen.android.presentation.mvp.dialog.presenter.DialogPresenter
import io.jaldafen.android.presentation.mvp.notifications.PushNotificationHelper
import io.zaldara.cqandroid_lib.network.responses.messages.MessageFrom
import io.zaldara.imagepicker.Picker

/**
 * The chat screen: the conversation in the chat page's web view, driven by DialogPresenter, with
 * an input to send text and an action to attach a file. Opened with the conversation's id
 * (EXTRA_CONVERSATION_ID), or without one for the user's last conversation.
 */
class DialogActivity : AppCompatActivity(), DialogView {
    /**
     * Created with the activity, so a recreated activity, for example after rotation, gets a new
     * presenter that starts again from the intent.
     */
    private val presenter = DialogPresenter()
    private lateinit var header: TextView
    private lateinit var webView: WebView
    private lateinit var loading: ProgressBar
    private lateinit var input: EditText
    private lateinit var send: Button
    private lateinit var attach: Button

    /** Page calls made before the page has loaded, run once it has. */
    private val pendingCalls = ArrayList<String>()
    /**
     * Set once, on the first finished load, and read only on the main thread, like pendingCalls.
     */
    private var pageLoaded = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        header = TextView(this).apply { setPadding(24, 24, 24, 24); textSize = 18f }
        webView = WebView(this)
        loading = ProgressBar(this)
        // Input and send start disabled and stay so until the presenter calls enableInput.
        input = EditText(this).apply { hint = "Message"; isEnabled = false }
        send = Button(this).apply { text = "Send"; isEnabled = false }
        attach = Button(this).apply { text = "+" }
        val content = FrameLayout(this).apply {
            addView(webView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            addView(loading, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
        }
        val inputRow = LinearLayout(this).apply {
            addView(attach)
            addView(input, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(send)
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(header)
            // Zero height with weight 1 lets the message area take all the height left between the
            // header and the input row.
            addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(inputRow)
        })
        // Shows the fallback header "Support" until the presenter names an agent.
        updateHeader(null)

        send.setOnClickListener { presenter.sendMessage(input.text.toString()) }
        // Passes half the screen height in pixels, for example 2400 / 2 = 1200 on a display 2400
        // pixels tall.
        attach.setOnClickListener { presenter.openPicker(resources.displayMetrics.heightPixels / 2) }

        webView.settings.javaScriptEnabled = true
        // Exposes Bridge to the page's JavaScript as a window object under BRIDGE_NAME, and only
        // its @JavascriptInterface methods can be called from there.
        webView.addJavascriptInterface(Bridge(), BRIDGE_NAME)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // The client can report more than one finished load, so this guard runs the queued
                // calls only on the first, and later finishes do nothing.
                if (pageLoaded) return
                pageLoaded = true
                // Runs the queued calls in the order the presenter made them, then empties the
                // queue so none runs twice.
                pendingCalls.forEach { webView.loadUrl(it) }
                pendingCalls.clear()
            }
        }
        // Loads the page from the carrot.dialogUrl system property when it is set, otherwise from
        // the build's DIALOG_URL.
        webView.loadUrl(System.getProperty("carrot.dialogUrl", BuildConfig.DIALOG_URL))

        // The page client is in place before the presenter starts, so page calls made during start
        // wait in pendingCalls and are flushed when the load ends.
        presenter.attachView(this)
        // A missing extra gives null, the same as an intent from createIntent without an id.
        presenter.start(intent.getStringExtra(PushNotificationHelper.EXTRA_CONVERSATION_ID))
    }

    override fun onDestroy() {
        // Detaches before super.onDestroy, so the presenter drops this view before the activity is
        // torn down.
        presenter.detachView()
        super.onDestroy()
    }

    /** Runs the page call on the main thread, once the page has loaded. */
    private fun callPage(methodCall: String) = runOnUiThread {
        if (pageLoaded) webView.loadUrl(methodCall) else pendingCalls.add(methodCall)
    }

    override fun initStartView(methodCall: String) = callPage(methodCall)

    override fun showMessage(methodCall: String) = callPage(methodCall)

    override fun updateMessage(methodCall: String) = callPage(methodCall)

    /**
     * Clears the error indicator on the header view.
     */
    override fun hideLoadError() = runOnUiThread { header.error = null }

    override fun hideLoading() = runOnUiThread { loading.visibility = View.GONE }

    override fun enableInput() = runOnUiThread { input.isEnabled = true; send.isEnabled = true }

    /**
     * Hides the spinner and shows the message in the header, and the input keeps its current
     * state.
     */
    override fun showErrorSomething() = runOnUiThread {
        loading.visibility = View.GONE
        header.text = "Something went wrong. Try again later."
    }

    override fun clearInput() = runOnUiThread { input.setText("") }

    override fun updateHint(hint: String?) = runOnUiThread { input.hint = hint ?: "Message" }

    override fun updateHeader(admin: MessageFrom?) = runOnUiThread {
        // An agent with a null or empty name falls back to "Support", so a name of "" shows
        // "Support".
        header.text = admin?.name?.takeIf { it.isNotEmpty() } ?: "Support"
    }

    override fun showPicker(picker: Picker) = picker.show(supportFragmentManager)

    /** What the chat page calls on the user's taps. */
    inner class Bridge {
        // These methods run on the web view's JavaScript thread, not the main thread, and the view
        // methods the presenter calls back post their widget changes with runOnUiThread.
        @JavascriptInterface
        fun loadOlder() = presenter.loadOlderMessages()

        @JavascriptInterface
        fun vote(messageId: String, vote: Int) = presenter.vote(messageId, vote)

        @JavascriptInterface
        fun voteWithComment(messageId: String, vote: Int, comment: String) = presenter.voteWithComment(messageId, vote, comment)

        @JavascriptInterface
        fun selectBotButton(messageId: String, actionId: String, answer: String) = presenter.selectBotButton(messageId, actionId, answer)

        @JavascriptInterface
        fun autoReply(messageId: String, replied: Boolean) = presenter.autoReply(messageId, replied)

        @JavascriptInterface
        fun downloadFile(messageId: String) = presenter.downloadFile(messageId)

        // Also hands this activity to the presenter as a context.
        @JavascriptInterface
        fun openCalendly(joinUrl: String, utm: String) = presenter.openCalendly(this@DialogActivity, joinUrl, utm)
    }

    companion object {
        /**
         * The page reaches the bridge only under this exact name.
         */
        const val BRIDGE_NAME = "CarrotBridge"

        /**
         * The chat screen for a library caller: the conversation with the id, or the user's last
         * one when it is null.
         */
        @JvmStatic
        fun createIntent(context: Context, conversationId: String? = null): Intent =
            Intent(context, DialogActivity::class.java).putExtra(PushNotificationHelper.EXTRA_CONVERSATION_ID, conversationId)
    }
}
