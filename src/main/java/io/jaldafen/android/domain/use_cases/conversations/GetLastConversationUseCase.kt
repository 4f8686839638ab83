/*
 * Turns each upstream emission into the newest non-popup conversation: it loads conversations,
 * filters them with getNotPopupConversationsHard, sorts them by lastUpdate descending and emits
 * the first one wrapped in Optional, which holds null when none remain.
 */
package io.jaldafen.android.domain.use_cases.conversations

import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.domain.entities.Optional
import io.reactivex.Observable

internal fun <T : Any?> Observable<T>.getLastConversation(): Observable<Optional<DataConversation>> {
    val tag = "Observable.getLastConversation()"
    return Observable.defer {
        this.flatMap {
            Observable.just(true)
                .getConversations()
                .getNotPopupConversationsHard()
                .flatMap { conversations ->
                    // Most recently updated conversation goes first
                    if (conversations.size > 1){
                        // Sorts the list in place, so conversations must be a mutable list.
                        conversations.sortByDescending {
                            it.lastUpdate
                        }
                    }
                    Observable.just(Optional(conversations.firstOrNull()))
                }
                .doOnError {
                    // Only logs; the error still reaches the subscriber.
                    Log.e(tag, it.toString())
                }
                .take(1)
        }
    }
}
