/*
 * Handles the result of sending a bot action answer. When a message comes back, its JSON is shown
 * in the view and the current conversation is read once. On the main thread the input and hint are
 * cleared. If the conversation exists, selectBotBrunch is called with the action's messageId, its
 * id and the answer. When that succeeds, the message is marked loaded in both its status field and
 * its source JSON and then saved through MessagesRepository.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation
import io.zaldara.cqandroid_lib.network.responses.messages.ActionMessage
import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.core.constants.MessageStatus
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.data.repositories.MessagesRepository
import io.jaldafen.android.domain.entities.Optional
import io.jaldafen.android.domain.use_cases.conversations.getConversation
import io.jaldafen.android.domain.use_cases.conversations.messages.selectBotBrunch
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Locale

class SendActionBotMessageConsumer(
    private val presenter: DialogPresenter,
    private val action: ActionMessage,
    private val answer: String
) : Consumer<Optional<MessageData?>> {
    override fun accept(messageDataOptional: Optional<MessageData?>) {
        // An empty Optional skips everything, including clearing the input.
        if (messageDataOptional.value != null) {
            presenter.view?.showMessage(messageDataOptional.value!!.sourceJsonData.toString())
            // subscribeOn moves the conversation lookup to the io scheduler, and take(1) ends the
            // chain after the first conversation emission. The disposable is added to
            // compositeDisposable, so clearing the presenter cancels it.
            presenter.compositeDisposable.add(
                getConversation(
                    Observable.just(true),
                    presenter.viewModel.currentConversationId
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(object : Consumer<Optional<DataConversation?>?> {
                        // This runs on the main thread because of the observeOn before it, which
                        // is why view calls are made here.
                        override fun accept(optional: Optional<DataConversation?>?) {
                            presenter.view?.clearInput()
                            presenter.view?.updateHint(null);
                            // The input is cleared even when no conversation is found; only the
                            // bot brunch selection depends on the conversation.
                            if (optional?.value != null) {
                                presenter.compositeDisposable.add(
                                    selectBotBrunch(
                                        Observable.just(true), action.messageId,
                                        action.id, answer
                                    )
                                        .subscribe({
                                            // The status string is the enum name lowercased, so
                                            // LOADED gives "loaded".
                                            messageDataOptional.value!!.status =
                                                MessageStatus.LOADED.name.lowercase(Locale.getDefault())
                                            val jsonObject = messageDataOptional.value!!.sourceJsonData
                                            // The JSON status is replaced so that the stored JSON
                                            // matches the status field before updateMessage
                                            // persists the message.
                                            if (jsonObject.has("status")) {
                                                jsonObject.remove("status")
                                            }
                                            jsonObject.put(
                                                "status",
                                                MessageStatus.LOADED.name.lowercase(Locale.getDefault())
                                            )
                                            messageDataOptional.value!!.setSourceJsonData(
                                                jsonObject
                                            )
                                            MessagesRepository.getInstance().updateMessage(messageDataOptional.value!!)
                                        }, {
                                            // A failed selection is only logged, and the message
                                            // keeps its earlier status.
                                            Log.e(presenter.tag, it.toString())
                                        })
                                )
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .take(1)
                    .subscribe()
            );
        }
    }
}
