package io.jaldafen.android.domain.use_cases.conversations.messages

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.core.main.CarrotInternal
import io.jaldafen.android.data.repositories.MessagesRepository
import io.reactivex.Observable

/**
 * Tells the server whether the user answered the message's auto-reply request; emits whether the
 * server took it.
 */
fun Observable<String>.updateAutoReplay(messageId: String, replied: Boolean): Observable<Boolean> {
    return flatMap {
        CarrotInternal.getService().carrotLib.updateAutoReply(messageId, replied).map { it.meta?.error == null }
    }
}

/**
 * Stores the message (with its updated meta data) as updated.
 */
fun Observable<String>.updateAutoReplayLocal(message: MessageData): Observable<Boolean> {
    return map {
        MessagesRepository.getInstance().updateMessage(message)
        true
    }
}
