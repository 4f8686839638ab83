/*
 * The cache is read inside flatMap, so each upstream item checks the repository at the moment it
 * arrives.
 */
package io.jaldafen.android.domain.use_cases.conversations

import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation
import io.jaldafen.android.data.repositories.ConversationsRepository
import io.jaldafen.android.domain.use_cases.user.getCurrentUser
import io.reactivex.Observable

/**
 * The user's conversations: the stored list, or, before the first load, the list from the server,
 * which is then stored.
 */
fun <T> Observable<T>.getConversations(): Observable<ArrayList<DataConversation>> {
    return Observable.defer {
        this.flatMap {
            val repository = ConversationsRepository.getInstance()
            val conversations = repository.getConversations()
            // Two items that arrive before the first load finishes both find null, and each one
            // fetches from the server.
            if (conversations != null) {
                Observable.just(conversations)
            } else {
                // take(1) keeps a single user, so each item makes one load and the inner stream
                // can complete.
                Observable.just(true).getCurrentUser()
                    .take(1)
                    .loadConversations()
                    .map { loaded ->
                        repository.saveConversations(loaded)
                        // The caller gets its own copy, so changing it leaves the stored list
                        // untouched; getConversations on the repository also returns copies.
                        ArrayList(loaded)
                    }
            }
        }
    }
}
