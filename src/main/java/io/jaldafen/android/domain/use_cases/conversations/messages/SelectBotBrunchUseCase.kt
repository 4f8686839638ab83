package io.jaldafen.android.domain.use_cases.conversations.messages

import io.jaldafen.android.core.main.CarrotInternal
import io.reactivex.Observable

/**
 * Sends the user's choice of a bot's action (its answer text) for the bot message; emits whether
 * the server took it, and fails the stream when the server reports an error.
 */
fun selectBotBrunch(observable: Observable<Boolean>, messageId: String, actionId: String, answer: String): Observable<Boolean> {
    return observable.flatMap {
        CarrotInternal.getService().carrotLib.selectBotAction(messageId, actionId, answer).map { response ->
            response.meta?.error?.let { throw Exception(it) }
            true
        }
    }
}
