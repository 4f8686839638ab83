/*
 * Both operators store each passing conversation in the repository as a side effect, then re-emit
 * the same item downstream unchanged.
 */
package io.jaldafen.android.domain.use_cases.conversations

import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation
import io.jaldafen.android.data.repositories.ConversationsRepository
import io.jaldafen.android.domain.entities.Optional
import io.reactivex.Observable

/**
 * Сохранить чат
 * */
fun Observable<Optional<DataConversation>>.saveConversationSafety(): Observable<Optional<DataConversation>> =
    Observable.defer {
        flatMap {
            // An empty Optional is not stored, but it is still passed on, so subscribers get every
            // item.
            if (it.value != null) {
                ConversationsRepository.getInstance().addConversation(it.value!!)
            }
            Observable.just(it)
        }
    }

fun Observable<DataConversation>.saveConversation(): Observable<DataConversation> =
    Observable.defer {
        flatMap {
            // Unlike the Optional variant, this one has no empty check, so every item is stored.
            ConversationsRepository.getInstance().addConversation(it)
            Observable.just(it)
        }
    }
