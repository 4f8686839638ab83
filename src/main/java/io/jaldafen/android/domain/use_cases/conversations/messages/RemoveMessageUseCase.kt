/*
 * For each upstream item, removes the given message from the repository by id and emits that id,
 * repeating the removal on every item.
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.data.repositories.MessagesRepository
import io.reactivex.Observable

fun <T> Observable<T>.removeMessage(message: MessageData): Observable<String> {
    return Observable.defer {
        this.flatMap {
            MessagesRepository.getInstance().removeMessage(message.id)
            Observable.just(message.id)
        }
    }
}
