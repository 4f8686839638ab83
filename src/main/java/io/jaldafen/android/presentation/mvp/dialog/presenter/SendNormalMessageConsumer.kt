/*
 * Handles a sent message by enabling the view's input again and then reloading the conversation
 * and its messages. Expiration entries are removed for every loaded message, errors are logged by
 * SendNormalMessageErrorHandler, and the MessageData argument is never read.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.domain.use_cases.conversations.getConversation
import io.jaldafen.android.domain.use_cases.conversations.messages.getMessages
import io.reactivex.Observable
import io.reactivex.functions.Consumer

internal class SendNormalMessageConsumer(
        internal val presenter: DialogPresenter,
        private val conversationId: String) : Consumer<MessageData> {

    override fun accept(data: MessageData) {
        presenter.view?.enableInput()

        // Each take(1) keeps one emission from its stage. An empty conversation or messages result
        // is filtered out before unwrapping, so the chain completes without output instead of
        // failing.
        presenter.compositeDisposable.add(
            Observable.just(true).getConversation(conversationId).take(1)
                .filter(ConversationPresentPredicate)
                .map(ConversationValueMapper)
                .getMessages()
            .take(1)
            .filter(MessagesPresentPredicate)
            .map(MessagesValueMapper)
            .subscribe(ExpiredMessagesRemover, SendNormalMessageErrorHandler(this))
        )
    }

}
