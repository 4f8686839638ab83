package io.jaldafen.android.domain.use_cases.conversations.messages

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.data.repositories.MessagesRepository
import io.jaldafen.android.domain.entities.Optional
import io.reactivex.Observable

/**
 * For each upstream item, gives the message the status (also in its JSON for the web view) and
 * stores it as updated.
 */
fun Observable<String>.updateStatusMessage(message: Optional<MessageData>, status: String): Observable<Boolean> {
    return map {
        message.value?.let { messageData ->
            messageData.status = status
            messageData.sourceJsonData?.put("status", status)
            MessagesRepository.getInstance().updateMessage(messageData)
        }
        true
    }
}
