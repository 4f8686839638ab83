/*
 * Unwraps an Optional message to its value and throws when it is empty. Inside an Rx map, that
 * throw reaches the subscriber as an error.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.domain.entities.Optional
import io.reactivex.functions.Function

internal object SendMessageWithAttachmentMapper : Function<Optional<MessageData>, MessageData> {

    override fun apply(x: Optional<MessageData>): MessageData {
        return x.value!!
    }

}
