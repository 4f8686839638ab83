package io.jaldafen.android.domain.use_cases.conversations

import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation
import io.jaldafen.android.domain.entities.Optional
import io.reactivex.Observable

/**
 * The call form of Observable.getConversation(conversationId).
 */
fun <T> getConversation(observable: Observable<T>, conversationId: String): Observable<Optional<DataConversation>> =
    observable.getConversation(conversationId)
