package io.jaldafen.android.data.service

import com.google.gson.Gson
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.data.network.wss_responses.ConversationReplyMessage
import io.jaldafen.android.data.network.wss_responses.ConversationTypingResponse
import io.jaldafen.android.data.network.wss_responses.PopUpMessage
import io.jaldafen.android.data.db.CarrotSdkDB
import io.jaldafen.android.data.db.popup.PopUpDbEntity
import io.jaldafen.android.data.repositories.old.MessagesRepository
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.zaldara.cqandroid_lib.wss.ChannelEnum
import io.zaldara.cqandroid_lib.wss.response.WssResponse
import org.json.JSONObject

/**
 * Hands each websocket frame on by its channel: a reply is stored as a new message, a changed reply
 * as an updated one, an agent's typing goes to its own handler, and a pop-up is stored.
 */
class WssMessagesObserver(
    private val gson: Gson,
    private val messagesRepository: MessagesRepository,
    private val db: CarrotSdkDB
) : Observer<WssResponse> {

    override fun onNext(response: WssResponse) {
        val data = response.data ?: return
        when (response.channelName) {
            ChannelEnum.conversation_reply.name ->
                messagesRepository.addWssMessage(read(data.toString(), ConversationReplyMessage::class.java))
            ChannelEnum.conversation_reply_changed.name ->
                messagesRepository.updateWssMessage(read(data.toString(), ConversationReplyMessage::class.java))
            ChannelEnum.conversation_typing.name ->
                read(data.toString(), ConversationTypingResponse::class.java).process()
            ChannelEnum.popup.name -> gson.fromJson(data, PopUpMessage::class.java)?.let { savePopUp(it) }
        }
    }

    /**
     * Keeps a pop-up that has not expired (no expiration time, or one still ahead) as a new one.
     */
    private fun savePopUp(popUp: PopUpMessage) {
        if (popUp.expirationDate != 0L && popUp.expirationDate * 1000 <= System.currentTimeMillis()) return
        db.popUpDao().insert(PopUpDbEntity(popUp.id, POPUP_STATE_NEW, popUp.body, popUp.expirationDate, popUp.backgroundColor))
    }

    companion object {
        const val POPUP_STATE_NEW = "new"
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
