/*
 * Builds a script that calls the page's updateMessageInputStatus with the auto-reply result as
 * replied and loading false.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.reactivex.functions.Consumer

internal class AutoReplyStatusConsumer(private val consumer: AutoReplyConsumer, private val res: Boolean) : Consumer<Boolean> {

    override fun accept(b: Boolean) {
        val script = "javascript:window.webView.updateMessageInputStatus(\"${consumer.messageId}\", [{\"replied\":$res}, {\"loading\":false}])"
        // The incoming Boolean is unused, and nothing is sent while the presenter has no view.
        consumer.presenter.view?.updateMessage(script)
    }

}
