package io.jaldafen.android.domain.use_cases.conversations

import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation
import io.reactivex.Observable

/**
 * Drops the conversations whose last part is a pop-up (type starting with "popup"), which the chat
 * list does not show.
 */
fun Observable<ArrayList<DataConversation>>.getNotPopupConversationsHard(): Observable<ArrayList<DataConversation>> {
    return map { conversations ->
        ArrayList(conversations.filter { it.partLast?.type?.startsWith("popup") != true })
    }
}
