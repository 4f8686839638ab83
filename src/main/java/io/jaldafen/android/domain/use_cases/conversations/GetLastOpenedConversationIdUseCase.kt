/*
 * Emits the repository's lastOpenedConversationId, read once when this function is called, not at
 * subscription.
 */
package io.jaldafen.android.domain.use_cases.conversations

import io.jaldafen.android.data.repositories.ConversationsRepository
import io.reactivex.Observable

internal fun <T : Any?> Observable<T>.getLastOpenedConversationId(): Observable<String> {
    return Observable.just(ConversationsRepository.instance.lastOpenedConversationId)
}
