/*
 * Sends each message through the library's reply call and records the outcome in the messages
 * repository: loaded if the reply's meta has no error, warning otherwise. On success it also
 * updates the owning conversation's last part and last-update time, patches its cached JSON to
 * match, and stores it.
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import com.google.gson.JsonParser
import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.core.constants.MessageStatus
import io.jaldafen.android.core.main.CarrotInternal
import io.jaldafen.android.data.repositories.ConversationsRepository
import io.jaldafen.android.data.repositories.MessagesRepository
import io.reactivex.Observable
import java.util.Locale

fun Observable<MessageData>.sendMessage(): Observable<MessageData> =
    Observable.defer {
        // Each emitted message triggers its own reply request, and the result is emitted in place
        // of the original message.
        flatMap { message ->
            CarrotInternal.getService().carrotLib.reply(
                message.conversation, message.body, true, ""
            ).flatMap { reply ->
                if (reply.meta.error == null) {
                    // Update last message in conversation
                    ConversationsRepository.getInstance().getConversationById(message.conversation)?.let { conversation ->
                        conversation.partLast = message
                        conversation.lastUpdate = message.created
                        // Update in cache
                        conversation.sourceJsonData?.let {
                            // The JSON of part_last is replaced by a fresh Gson tree parsed from
                            // the message JSON, not by a reference to the message's own object.
                            it.remove("part_last")
                            message.sourceJsonData?.toString()?.let { messageJson ->
                                val element = JsonParser().parse(messageJson)
                                it.add("part_last", element.asJsonObject)
                                conversation.sourceJsonData = it
                            }
                            // parts_count is written as a string only when the count is non-null
                            // and at least zero; otherwise the cached key keeps its old value.
                            conversation.partsCount?.let { partsCount ->
                                if (partsCount >= 0) {
                                    if (it.has("parts_count")) it.remove("parts_count")
                                    it.addProperty("parts_count", partsCount.toString())
                                }
                            }
                            // last_update mirrors conversation.lastUpdate, which was just set to
                            // the message's created time.
                            if (it.has("last_update")) it.remove("last_update")
                            it.addProperty("last_update", conversation.lastUpdate)
                        }
                        // This step runs only when a conversation with that id is found.
                        ConversationsRepository.getInstance().updateConversation(message.conversation, conversation)
                    }
                    // Update message status in repository
                    message.status = MessageStatus.LOADED.name.lowercase(Locale.getDefault())
                    // The status is written both to the field and to the cached JSON, so both hold
                    // the same lowercase enum name.
                    val messageJson = message.sourceJsonData
                    if (messageJson.has("status")) messageJson.remove("status")
                    messageJson.put("status", MessageStatus.LOADED.name.lowercase(Locale.getDefault()))
                    message.sourceJsonData = messageJson
                    MessagesRepository.getInstance().updateMessage(message)
                    // An error in the reply's meta emits the message with warning status. A failed
                    // stream goes to doOnError, which marks the warning and still passes the error
                    // on.
                    return@flatMap Observable.just(message)
                } else return@flatMap Observable.just(onError(message))
            }.doOnError { onError(message) }
        }
    }

/**
 * Only the status field is changed here, not sourceJsonData. The same instance is stored and then
 * returned.
 */
private fun onError(message: MessageData): MessageData {
    // Mark message with warning status
    message.status = MessageStatus.WARNING.name.lowercase(Locale.ROOT)
    MessagesRepository.getInstance().updateMessage(message)
    return message
}
