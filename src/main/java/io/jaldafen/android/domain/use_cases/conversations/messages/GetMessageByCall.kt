package io.jaldafen.android.domain.use_cases.conversations.messages

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.domain.entities.Optional
import io.reactivex.Observable

/**
 * The call form of Observable.getMessage(id).
 */
fun <T> getMessage(observable: Observable<T>, id: String): Observable<Optional<MessageData>> =
    observable.getMessage(id)
