/*
 * Finds a conversation by id, first in the list emitted by getConversations and, failing that, in
 * a list loaded again for the current user. The match is wrapped in Optional, which holds null
 * when neither list contains the id.
 */
package io.jaldafen.android.domain.use_cases.conversations

import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.domain.entities.Optional
import io.jaldafen.android.domain.use_cases.user.getCurrentUser
import io.reactivex.Observable

/**
 * Get conversation
 */
internal fun <T> Observable<T>.getConversation(conversationId: String): Observable<Optional<DataConversation>> {
    return Observable.defer {
        this.flatMap { connected -> Observable.just(true).getConversations().flatMap { x ->
            val conversation = x.firstOrNull { it.id != null && it.id == conversationId }

            if (conversation != null) {
                return@flatMap Observable.just(Optional(conversation))
            } else {
                // Not in the current list: load the conversations again and look there
                return@flatMap Observable.defer {
                    this.flatMap {
                        Observable.just(true).getCurrentUser().loadConversations()
                            .take(1)
                            .flatMap {
                                // Unlike the first search, this one does not skip entries with a
                                // null id, but a null id never equals the non-null conversationId
                                // anyway.
                                val conversation = it.firstOrNull { it.id == conversationId }
                                return@flatMap Observable.just(Optional(conversation))
                            }
                    }
                }
            }
        }.doOnError {
            // doOnError only logs, so the error still propagates, and take(1) ends the stream
            // after the first Optional.
            Log.e(
                "Observable.getConversation(conversationId)",
                it.toString()
            )
        }
            .take(1)
        }
    }
}
