package io.jaldafen.android.data.repositories

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.zaldara.cqandroid_lib.network.responses.messages.MessagesResponse
import io.jaldafen.android.domain.entities.Optional
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The messages of the open conversation.
 */
class MessagesRepository {
    var data: MessagesResponse? = null

    private val updatedMessage = PublishSubject.create<Optional<MessageData>>()

    fun getUpdatedMessage(): Observable<Optional<MessageData>> = updatedMessage

    /**
     * Puts the message in place of the entry it settles: a local copy or typing preview whose id
     * or random id matches the message's id or random id. Emits it as updated.
     */
    fun replaceMessageTyping(message: MessageData) {
        val messages = data?.data
        if (messages != null) {
            val index = messages.indexOfFirst {
                it.id == message.id || it.id == message.randomId ||
                    (it.randomId != null && (it.randomId == message.id || it.randomId == message.randomId))
            }
            if (index >= 0) messages[index] = message
        }
        updatedMessage.onNext(Optional(message))
    }

    fun removeMessage(id: String) {
        data?.data?.removeAll { it.id == id }
    }

    companion object {
        private val instance = MessagesRepository()

        @JvmStatic
        fun getInstance(): MessagesRepository = instance
    }
}
