/*
 * Marks a message with warning status by passing the Optional and the lowercase name of
 * MessageStatus.WARNING to updateStatusMessage, keyed by the message id. Both results and errors
 * are dropped.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.core.constants.MessageStatus
import io.jaldafen.android.domain.entities.Optional
import io.jaldafen.android.domain.use_cases.conversations.messages.updateStatusMessage
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.util.Locale

internal class WarningStatusConsumer(private val presenter: DialogPresenter) : Consumer<Optional<MessageData>> {

    override fun accept(optional: Optional<MessageData>) {
        presenter.compositeDisposable.add(
            Observable.just(optional.value?.id!!).updateStatusMessage(
                optional,
                MessageStatus.WARNING.name.lowercase(Locale.ROOT))
                .subscribe({ }, { })
        )
    }

}
