package io.jaldafen.android.domain.use_cases.conversations.messages

import com.google.gson.Gson
import com.google.gson.JsonParser
import io.zaldara.cqandroid_lib.network.responses.conversation.ConversationResponse
import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation
import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.core.main.CarrotInternal
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.data.repositories.ConversationsRepository
import io.jaldafen.android.data.repositories.MessagesRepository
import io.jaldafen.android.domain.use_cases.conversations.getConversations
import io.reactivex.Observable

/**
 * Each upstream item triggers one lookup in the first emitted conversations list, then emits the
 * given message; the upstream value itself is ignored.
 */
fun <T> Observable<T>.addNewMessage(message: MessageData): Observable<MessageData> {
    val TAG = "Observable.addNewMessage()"
    return Observable.defer {
        this.flatMap { s ->
            Observable.just(true).getConversations()
                    .take(1)
                    .doOnNext { conversations: ArrayList<DataConversation> ->
                        val conversation = conversations.find { el -> el.id == message.conversation }
                        if (conversation != null) {
                            val partLast = conversation.partLast
                            if (partLast != null) {
                                // A last part matching by id or random id on either side means
                                // this message is already shown, so only the typing placeholder is
                                // replaced and the counters are left unchanged.
                                if (partLast.id == message.id || partLast.id == message.randomId) {
                                    MessagesRepository.getInstance().replaceMessageTyping(message)
                                    return@doOnNext
                                } else if (partLast.randomId == message.id || partLast.randomId == message.randomId) {
                                    MessagesRepository.getInstance().replaceMessageTyping(message)
                                    return@doOnNext
                                }
                            }

                            // Unread count grows only while the conversation is not the opened
                            // one.
                            conversation.unreadPartsCount = if (ConversationsRepository.getInstance().openedConversationId == conversation.id) conversation.unreadPartsCount else conversation.unreadPartsCount + 1
                            conversation.partsCount = conversation.partsCount + 1
                            conversation.lastUpdate = message.created
                            conversation.partLast = message

                            conversation.lastAdmin = message.messageFrom

                            // The raw JSON is patched too so its part_last and last_admin match
                            // the updated fields.
                            val conversationElement = conversation.sourceJsonData
                            if (conversationElement != null) {
                                conversationElement.remove("part_last")
                                conversationElement.add("part_last", JsonParser().parse(message.sourceJsonData.toString()).asJsonObject)

                                conversationElement.remove("last_admin")
                                conversationElement.add("last_admin", JsonParser().parse(Gson().toJson(message.messageFrom)).asJsonObject)

                                conversation.sourceJsonData = conversationElement
                            }

                            ConversationsRepository.getInstance().updateConversation(message.conversation, conversation)


                        } else {
                            // Unknown conversation is fetched and added in the background; its
                            // errors are dropped and the message is emitted without waiting.
                            CarrotInternal.getService().carrotLib
                                    .getConservation(message.conversation)
                                    .doOnNext { response: ConversationResponse -> ConversationsRepository.getInstance().addConversation(response.data) }
                                    .doOnError {}
                                    .subscribe()
                        }
                        // Reached for both known and unknown conversations.
                        MessagesRepository.getInstance().replaceMessageTyping(message)
                    }
                    .doOnError { err -> Log.e(TAG, err.toString()) }
                    .flatMap { result: ArrayList<DataConversation> -> Observable.just(message) }
        }
    }
}
