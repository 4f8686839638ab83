/*
 * Each upstream item opens another subscription to the repository's addedConversation stream, and
 * flatMap merges them into one stream of newly created chats.
 */
package io.jaldafen.android.domain.use_cases.conversations

import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation
import io.jaldafen.android.data.repositories.ConversationsRepository
import io.reactivex.Observable

/**
 * Прослушивать создание нового чата
 */
fun <T> Observable<T>.onCreateConversation(): Observable<DataConversation> =
    Observable.defer {
        flatMap {
            ConversationsRepository.getInstance().addedConversation
        }
    }
