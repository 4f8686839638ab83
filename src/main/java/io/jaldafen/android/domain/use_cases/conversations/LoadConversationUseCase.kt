package io.jaldafen.android.domain.use_cases.conversations

import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation
import io.jaldafen.android.core.main.CarrotInternal
import io.reactivex.Observable

/**
 * For each conversation id, the conversation as the server has it now.
 */
fun loadConversation(conversationId: Observable<String>): Observable<DataConversation?> {
    return conversationId.flatMap { id ->
        CarrotInternal.getService().carrotLib.getConservation(id).map<DataConversation?> { it.data }
    }
}
