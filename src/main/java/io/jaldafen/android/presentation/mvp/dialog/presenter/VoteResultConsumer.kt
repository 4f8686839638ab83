/*
 * Updates the web page once doneVoting succeeds, without reading the incoming Boolean. A vote of 5
 * clears loading, sets the vote in the input status, fetches the message and sends its full source
 * JSON through updateMessageObject. Any other vote only clears loading.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.domain.entities.Optional
import io.jaldafen.android.domain.use_cases.conversations.messages.getMessage
import io.reactivex.Observable
import io.reactivex.functions.Consumer

internal class VoteResultConsumer(private val consumer: VoteConsumer) : Consumer<Boolean> {

    override fun accept(b: Boolean) {
        // Only the value 5 takes this branch. For example, a vote of 4 goes to the else branch,
        // and the page never receives the vote number.
        if (consumer.vote == 5) {
            val script = "javascript:window.webView.updateMessageInputStatus(\"${consumer.messageId}\", " +
                    "[{\"loading\":false}, {\"vote\":${consumer.vote}}])"

            consumer.presenter.view?.updateMessage(script)

            // This fetch is not limited to one emission. Every Optional holding a message triggers
            // another updateMessageObject call, and empty ones are skipped.
            consumer.presenter.compositeDisposable.add(
                Observable.just(true).getMessage(consumer.messageId)
                    .subscribe(object : Consumer<Optional<MessageData>> {
                        override fun accept(optional: Optional<MessageData>) {
                            if (optional.value != null) {
                                val script = "javascript:window.webView.updateMessageObject(" +
                                        optional.value!!.sourceJsonData.toString() + ")"
                                this@VoteResultConsumer.consumer.presenter.view?.updateMessage(script)
                            }
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable) {
                            // The status update above has already been sent; the object update is skipped.
                        }
                    })
            )
        } else {
            // Only the loading flag is cleared here. The page is not given the vote value.
            val script = "javascript:window.webView.updateMessageInputStatus(\"${consumer.messageId}\", " +
                    "[{\"loading\":false}])"
            consumer.presenter.view?.updateMessage(script)
        }
    }

}
