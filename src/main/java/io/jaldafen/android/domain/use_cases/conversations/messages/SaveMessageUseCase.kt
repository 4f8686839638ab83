package io.jaldafen.android.domain.use_cases.conversations.messages

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.data.repositories.MessagesRepository
import io.jaldafen.android.domain.entities.Optional
import io.reactivex.Observable

/**
 * For each upstream item, adds the message (when there is one) to the open conversation's
 * messages and emits true.
 */
fun saveMessage(observable: Observable<Boolean>, message: Optional<MessageData>): Observable<Boolean> {
    return observable.map {
        message.value?.let { MessagesRepository.getInstance().addMessages(arrayListOf(it)) }
        true
    }
}
