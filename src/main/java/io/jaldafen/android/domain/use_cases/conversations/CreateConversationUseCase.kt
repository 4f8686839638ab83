/*
 * Starts a conversation for the current user, with either a text message or a file, through the
 * service library, then looks up the new conversation by the id in the response and adds it to
 * ConversationsRepository. Both overloads emit that conversation's id. They emit an empty id
 * instead when the start response carries an error or the lookup finds nothing, so these failures
 * reach subscribers as a value rather than as an error.
 */
package io.jaldafen.android.domain.use_cases.conversations

import io.jaldafen.android.core.main.CarrotInternal
import io.jaldafen.android.data.repositories.ConversationsRepository
import io.jaldafen.android.domain.use_cases.user.getCurrentUser
import io.reactivex.Observable
import java.io.File

/**
 * Starts a conversation with a text message and emits its id, or an empty string if it could not be started.
 */
internal fun <T> Observable<T>.createConversation(textMessage: String): Observable<String> {
    return Observable.defer {
        this.flatMap { connected -> this.getCurrentUser().flatMap { user ->
            CarrotInternal.getService().carrotLib.startConversation(
                user.id,
                textMessage
            )
        }
            .flatMap { res ->
                if (res.meta.error == null) {
                    // Observable.just(true) gives getConversation a one-item source, so the lookup
                    // runs once for this response.
                    Observable.just(true).getConversation(res.data.conversationId).flatMap { conversation ->
                        if (conversation.value != null){
                            // The conversation is stored before its id goes downstream, so code
                            // reacting to the id can find it in the repository.
                            ConversationsRepository.getInstance().addConversation(conversation.value)
                            return@flatMap Observable.just(conversation.value.id)
                        } else {
                            return@flatMap Observable.just("")
                        }
                    }
                } else {
                    // A non-null meta.error skips the lookup entirely.
                    return@flatMap  Observable.just("")
                }
            }
        }
    }
}


/**
 * Starts a conversation with a file and emits its id, or an empty string if it could not be started.
 */
internal fun <T> Observable<T>.createConversation(file: File): Observable<String> {
    // Same chain as the text overload; only the argument passed to startConversation differs.
    return Observable.defer {
        this.flatMap { connected -> this.getCurrentUser().flatMap { user ->
            CarrotInternal.getService().carrotLib.startConversation(
                user.id,
                file
            )
        }
            .flatMap { res ->
                if (res.meta.error == null) {
                    Observable.just(true).getConversation(res.data.conversationId).flatMap { conversation ->
                        if (conversation.value != null){
                            ConversationsRepository.getInstance().addConversation(conversation.value)
                            return@flatMap Observable.just(conversation.value.id)
                        } else {
                            return@flatMap Observable.just("")
                        }
                    }
                } else {
                    return@flatMap  Observable.just("")
                }
            }
        }
    }
}
