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

    private var currentAfter: String? = null

    /**
     * The cursor of the next older page, empty when there is none.
     */
    fun getCurrentAfter(): String? = currentAfter

    fun setCurrentAfter(after: String) {
        currentAfter = after
    }

    private val updatedMessage = PublishSubject.create<Optional<MessageData>>()

    fun getUpdatedMessage(): Observable<Optional<MessageData>> = updatedMessage

    /**
     * Puts the message in place of the entry it settles: a local copy or typing preview whose id
     * or random id matches the message's id or random id. A new message of the open conversation
     * is appended. Emits it as updated.
     */
    fun replaceMessageTyping(message: MessageData) {
        val messages = data?.data
        if (messages != null) {
            val index = messages.indexOfFirst {
                it.id == message.id || it.id == message.randomId ||
                    (it.randomId != null && (it.randomId == message.id || it.randomId == message.randomId))
            }
            if (index >= 0) messages[index] = message
            else if (message.conversation == ConversationsRepository.getInstance().openedConversationId) messages.add(message)
        }
        updatedMessage.onNext(Optional(message))
    }

    /**
     * Puts the message in place of the stored one with its id and emits it as updated.
     */
    fun updateMessage(message: MessageData) {
        val messages = data?.data
        if (messages != null) {
            val index = messages.indexOfFirst { it.id == message.id }
            if (index >= 0) messages[index] = message
        }
        updatedMessage.onNext(Optional(message))
    }

    /**
     * Appends an older page to the stored messages.
     */
    fun addMessages(messages: ArrayList<MessageData>) {
        data?.data?.addAll(messages)
    }

    fun removeMessage(id: String) {
        data?.data?.removeAll { it.id == id }
    }

    /**
     * Removes the message when its expiration time has passed.
     */
    fun removeExpirationMessage(id: String) {
        val expirationTime = data?.data?.find { it.id == id }?.expirationTime ?: return
        if (expirationTime * 1000 <= System.currentTimeMillis()) removeMessage(id)
    }

    companion object {
        private val instance = MessagesRepository()

        @JvmStatic
        fun getInstance(): MessagesRepository = instance
    }
}
