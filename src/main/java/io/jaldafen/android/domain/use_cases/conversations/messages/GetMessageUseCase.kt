package io.jaldafen.android.domain.use_cases.conversations.messages

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.data.repositories.MessagesRepository
import io.jaldafen.android.domain.entities.Optional
import io.reactivex.Observable

/**
 * For each upstream item, the open conversation's message with the id, or an empty Optional.
 */
fun <T> Observable<T>.getMessage(id: String): Observable<Optional<MessageData>> {
    return map { Optional(MessagesRepository.getInstance().data?.data?.find { it.id == id }) }
}
