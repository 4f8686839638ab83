package io.jaldafen.android.domain.use_cases.user

import io.jaldafen.android.core.constants.MessageStatus
import io.jaldafen.android.core.main.CarrotInternal
import io.jaldafen.android.data.repositories.MessagesRepository
import io.reactivex.Observable
import io.zaldara.cqandroid_lib.network.responses.messages.MessageMetaData
import java.util.Locale
import org.json.JSONObject

/**
 * Sends the user's vote on a rating message; emits whether the server took it. A vote taken is
 * kept on the stored message, whose input stops loading.
 */
fun Observable<Boolean>.doneVoting(messageId: String, vote: Int): Observable<Boolean> = flatMap {
    CarrotInternal.getService().carrotLib.vote(messageId, vote).map { response ->
        val done = response.meta?.error == null
        if (done) updateVoteState(messageId, vote, MessageStatus.LOADED)
        done
    }
}

/**
 * The vote that goes with the user's comment.
 */
fun doneVotingComment(observable: Observable<Boolean>, messageId: String, vote: Int): Observable<Boolean> =
    observable.doneVoting(messageId, vote)

/**
 * A vote that could not be made: the stored message stops loading and is marked WARNING.
 */
fun <T> Observable<T>.wrongVoting(messageId: String): Observable<Boolean> = map {
    updateVoteState(messageId, null, MessageStatus.WARNING)
    true
}

private fun updateVoteState(messageId: String, vote: Int?, status: MessageStatus) {
    val repository = MessagesRepository.getInstance()
    val message = repository.data?.data?.find { it.id == messageId } ?: return
    val metaData = message.messageMetaData ?: MessageMetaData().also { message.messageMetaData = it }
    metaData.loading = false
    if (vote != null) metaData.vote = vote
    message.status = status.name.lowercase(Locale.ROOT)
    val json = message.sourceJsonData ?: JSONObject()
    val metaJson = json.optJSONObject("meta_data") ?: JSONObject()
    metaJson.put("loading", false)
    if (vote != null) metaJson.put("vote", vote)
    json.put("meta_data", metaJson).put("status", message.status)
    message.sourceJsonData = json
    repository.updateMessage(message)
}
