/*
 * Replaces each upstream item with the repository's stream of message updates, emitting only the
 * message carried by each update.
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.data.repositories.MessagesRepository
import io.reactivex.Observable

fun <T> Observable<T>.onUpdateMessage(): Observable<MessageData> {
    return Observable.defer {
        flatMap {
            val messagesRepository = MessagesRepository.getInstance()
            // flatMap keeps every inner subscription, so each upstream item adds another merged
            // stream of updates.
            messagesRepository.getUpdatedMessage().map { updatedMessage ->
                updatedMessage.value
            }
        }
    }
}
