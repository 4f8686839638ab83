/*
 * Given a possibly empty message, starts one file download per attachment through the service from
 * CarrotInternal. Each download reports to a new DownloadFileObserver that holds this consumer.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.zaldara.cqandroid_lib.network.responses.messages.Attachment
import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.core.main.CarrotInternal
import io.jaldafen.android.domain.entities.Optional
import io.reactivex.functions.Consumer

class DownloadFileConsumer(internal val presenter: DialogPresenter, internal val messageId: String) :
    Consumer<Optional<MessageData>> {
    override fun accept(messageDataOptional: Optional<MessageData>) {
        // An empty Optional, a null attachment list and an empty list all lead to no download.
        if (messageDataOptional.value != null) {
            val attachments: List<Attachment>? = messageDataOptional.value!!.attachments
            if (attachments?.isNotEmpty() == true) {
                for (attachment in attachments) {
                    // The messageId from the constructor is sent for every attachment, not an id
                    // read from the message itself.
                    CarrotInternal.getService().downloadFile(
                        messageId,
                        attachment.url,
                        attachment.size,
                        DownloadFileObserver(this)
                    )
                }
            }
        }
    }
}
