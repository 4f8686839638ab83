/*
 * Applies an auto-reply result to a fetched message by setting its metadata's replied flag to the
 * result and loading to false. It then saves the message through updateAutoReplayLocal, using the
 * presenter and message id held by the AutoReplyConsumer.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.domain.entities.Optional
import io.jaldafen.android.domain.use_cases.conversations.messages.updateAutoReplayLocal
import io.reactivex.Observable
import io.reactivex.functions.Consumer

internal class AutoReplyMessageConsumer(private val consumer: AutoReplyConsumer, private val res: Boolean) : Consumer<Optional<MessageData>> {

    override fun accept(optional: Optional<MessageData>) {
        // An empty Optional or a message without metadata is ignored. The metadata object is
        // changed in place, so the reassignment below writes back the same reference.
        if (optional.value != null && optional.value!!.messageMetaData != null) {
            val messageMetaData = optional.value!!.messageMetaData
            messageMetaData?.replied = res
            messageMetaData?.loading = false
            optional.value!!.messageMetaData = messageMetaData

            // The save is tied to the presenter's disposable, ends after one emission and silently
            // drops any error.
            consumer.presenter.compositeDisposable.add(
                Observable.just(consumer.messageId).updateAutoReplayLocal(optional.value!!)
                    .take(1)
                    .subscribe({ }, { })
            )
        }
    }

}
