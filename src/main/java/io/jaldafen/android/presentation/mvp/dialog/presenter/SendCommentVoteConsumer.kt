/*
 * Handles the result of a comment vote. On success it records the vote through doneVotingComment.
 * It first pushes JavaScript to the view that ends the input's loading state and shows the vote,
 * then refreshes the whole message object from its stored JSON. On failure it calls wrongVoting
 * for the message. Every resulting error is dropped by empty handlers.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.domain.entities.Optional
import io.jaldafen.android.domain.use_cases.conversations.messages.getMessage
import io.jaldafen.android.domain.use_cases.user.doneVotingComment
import io.jaldafen.android.domain.use_cases.user.wrongVoting
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class SendCommentVoteConsumer(
    private val presenter: DialogPresenter,
    private val messageId: String,
    private val vote: Int
) : Consumer<Boolean> {
    override fun accept(isSuccess: Boolean) {
        if (isSuccess) {
            // For messageId "m1" and vote 1, the script calls updateMessageInputStatus("m1",
            // [{"loading":false}, {"vote":1}]). It runs when the trigger emits its single true.
            presenter.compositeDisposable.add(
                doneVotingComment(
                    Observable.just(true)
                        .doOnNext { presenter.view?.updateMessage("javascript:window.webView.updateMessageInputStatus(\"$messageId\", [{\"loading\":false}, {\"vote\":$vote}])") },
                    messageId, vote
                )
                    .doOnNext {
                        // This runs once for each item doneVotingComment emits, and each run
                        // starts a fresh message lookup.
                        presenter.compositeDisposable.add(
                            getMessage(
                                Observable.just(true),
                                messageId
                            ).subscribe({ messageDataOptional: Optional<MessageData?>? ->
                                if (messageDataOptional?.value != null) {
                                    // This is skipped when the message is not found. The JSON is
                                    // inlined directly as a JavaScript object literal argument.
                                    presenter.view?.updateMessage("javascript:window.webView.updateMessageObject(" + messageDataOptional.value!!.sourceJsonData.toString() + ")")
                                }
                            }, { }))
                    }
                    .subscribe({ }, { })
            )
        } else {
            // The failure path records the message through wrongVoting, and its result and errors
            // are ignored.
            presenter.compositeDisposable.add(
                wrongVoting(
                    Observable.just(true),
                    messageId
                )
                    .subscribe({ }, { })
            )
        }
    }
}
