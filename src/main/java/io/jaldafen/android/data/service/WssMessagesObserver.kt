package io.jaldafen.android.data.service

import com.google.gson.Gson
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.data.network.wss_responses.ConversationReplyMessage
import io.jaldafen.android.data.network.wss_responses.ConversationTypingResponse
import io.jaldafen.android.data.repositories.old.MessagesRepository
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.zaldara.cqandroid_lib.wss.ChannelEnum
import io.zaldara.cqandroid_lib.wss.response.WssResponse
import org.json.JSONObject

/**
 * Hands each websocket frame on by its channel: a reply is stored as a new message, a changed reply
 * as an updated one, and an agent's typing goes to its own handler.
 */
class WssMessagesObserver(private val gson: Gson, private val messagesRepository: MessagesRepository) : Observer<WssResponse> {

    override fun onNext(response: WssResponse) {
        val data = response.data ?: return
        when (response.channelName) {
            ChannelEnum.conversation_reply.name ->
                messagesRepository.addWssMessage(read(data.toString(), ConversationReplyMessage::class.java))
            ChannelEnum.conversation_reply_changed.name ->
                messagesRepository.updateWssMessage(read(data.toString(), ConversationReplyMessage::class.java))
            ChannelEnum.conversation_typing.name ->
                read(data.toString(), ConversationTypingResponse::class.java).process()
        }
    }

    /** The message with its JSON kept for the web view. */
    private fun <T : MessageData> read(json: String, type: Class<T>): T =
        gson.fromJson(json, type).also { it.sourceJsonData = JSONObject(json) }

    override fun onSubscribe(d: Disposable) {}

    override fun onError(e: Throwable) {
        Log.e("WssMessagesObserver", e)
    }

    override fun onComplete() {}
}
