/*
 * Uploads the first attachment of each message in an RxJava stream and records the outcome in the
 * local message and conversation repositories. Each upstream message goes through replyFile; on
 * success a copy marked LOADED and carrying the server's attachment is saved and becomes the
 * conversation's last part, while a server error or a failed upload saves a WARNING copy through
 * onError. The message's JSON source (org.json) and the conversation's JSON source (Gson tree) are
 * both rewritten so that they agree with the typed fields.
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import com.google.gson.Gson
import com.google.gson.JsonParser
import io.zaldara.cqandroid_lib.network.responses.messages.Attachment
import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.zaldara.cqandroid_lib.utils.loging.Log
import io.jaldafen.android.core.constants.MessageStatus
import io.jaldafen.android.core.main.CarrotInternal
import io.jaldafen.android.data.repositories.ConversationsRepository
import io.jaldafen.android.data.repositories.MessagesRepository
import io.reactivex.Observable
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Locale

fun Observable<MessageData>.sendMessageWithAttachment(strFakeStart: String): Observable<MessageData> {
    // The flatMap chain is built only when a subscriber arrives, so each subscription sets up its
    // own upload pipeline.
    return Observable.defer {
        // Only the first attachment is sent; an empty list or a null url throws inside flatMap,
        // and that error ends the stream.
        flatMap { messageData ->
            var attachmentUrl = messageData.attachments[0].url ?: throw NullPointerException()

            // When the lowercased URL contains strFakeStart, the first strFakeStart.length
            // characters are dropped, and what remains is used as the local file path.
            if (attachmentUrl.toLowerCase().contains(strFakeStart))
                attachmentUrl = attachmentUrl.substring(strFakeStart.length)


            // The clientId is whole seconds since the epoch, so 1700000000123 ms becomes
            // "1700000000"; two uploads within the same second get the same id.
            val clientId = (System.currentTimeMillis() / 1000).toString()

            CarrotInternal.getService().carrotLib.replyFile(messageData.conversation, File(attachmentUrl), messageData.messageFrom?.id, clientId)
                .flatMap { messageDataReply ->
                    if (messageDataReply.meta.getError() == null) {
                        val localLastUpdate = System.currentTimeMillis() / 1000
                        // A message with no created value gets the current time; otherwise the
                        // time is kept at least 10 seconds after the original. For example,
                        // created 100 with now 105 gives 110, and created 100 with now 200 gives
                        // 200.
                        val localCreate: String = if (messageData.created == null) {
                            localLastUpdate.toString()
                        } else {
                            (Math.max(messageData.created.toLong() + 10, localLastUpdate).toString())
                        }

                        // The list holds only the attachment returned by the server and replaces
                        // the message's local attachments.
                        val attachments = arrayListOf<Attachment>()
                        attachments.add(messageDataReply.data.attachment)

                        //обновление в messageData значений с ответа сервера
                        val message = MessageData().also {
                            it.id = messageData.id
                            it.status = MessageStatus.LOADED.name.toLowerCase(Locale.getDefault())
                            it.type = messageData.type
                            it.isFirst = messageData.isFirst
                            it.direction = messageData.direction
                            it.sentVia = messageData.sentVia
                            it.created = localCreate
                            it.conversation = messageData.conversation
                            it.body = messageData.body
                            it.attachments = attachments
                            it.bodyJson = messageData.bodyJson
                            it.messageFrom = messageData.messageFrom
                            it.messageMetaData = messageData.messageMetaData
                            it.randomId = messageData.randomId
                            it.read = messageData.read
                            it.replyType = messageData.replyType
                            it.sourceJsonData = messageData.sourceJsonData
                            // The status and attachments keys are removed and then put again, so
                            // the JSON source shows the same LOADED status and server attachment
                            // as the typed fields.
                            it.sourceJsonData?.let { mdSource ->
                                if (mdSource.has("status")) {
                                    mdSource.remove("status")
                                }
                                mdSource.put("status", MessageStatus.LOADED.name.toLowerCase(Locale.getDefault()))

                                if (attachments.isNotEmpty()) {
                                    if (mdSource.has("attachments")) {
                                        mdSource.remove("attachments")
                                    }

                                    val jsonFiles = JSONArray()
                                    for (file in attachments) {
                                        // Each attachment is serialized with Gson and parsed back
                                        // into an org.json object, because mdSource is an org.json
                                        // object.
                                        val json = Gson().toJson(file)
                                        jsonFiles.put(JSONObject(json))
                                    }
                                    mdSource.put("attachments", jsonFiles)
                                }
                            }
                        }

                        //обновление в conversation значений с ответа сервера
                        ConversationsRepository.getInstance().getConversationById(messageData.conversation)?.let {
                            it.partLast = message
                            it.lastUpdate = message.created

                            if (it.sourceJsonData != null) {
                                it.sourceJsonData!!.remove("part_last")
                                if (message.sourceJsonData != null) {
                                    // The message JSON is an org.json object, but the conversation
                                    // stores a Gson tree, so it is converted by reparsing its
                                    // string form.
                                    val element = JsonParser().parse(message.sourceJsonData.toString())
                                    it.sourceJsonData!!.add("part_last", element.asJsonObject)
                                    it.sourceJsonData = it.sourceJsonData
                                }

                                val numbParts: Int? = it.partsCount
                                // parts_count is written as a string, and only when partsCount is
                                // known and not negative; otherwise any old value stays.
                                if (numbParts != null && numbParts >= 0) {
                                    if (it.sourceJsonData!!.has("parts_count")) {
                                        it.sourceJsonData!!.remove("parts_count")
                                    }
                                    it.sourceJsonData!!.addProperty("parts_count", numbParts.toString())
                                }

                                if (it.sourceJsonData!!.has("last_update")) {
                                    it.sourceJsonData!!.remove("last_update")
                                }
                                // last_update gets the same seconds value as the new part's
                                // created time, so the conversation sorts by the upload.
                                it.sourceJsonData!!.addProperty("last_update", it.lastUpdate)
                            }

                            ConversationsRepository.getInstance().updateConversation(messageData.conversation, it)
                        }

                        MessagesRepository.getInstance().updateMessage(message)

                        Observable.just(message)
                    } else {
                        // A response with a meta error does not fail the stream; it emits the
                        // WARNING copy, which onError has already saved.
                        Observable.just(onError(messageData))
                    }
                }
                .doOnError { t ->
                    Log.e("", t.toString())
                    onError(messageData)
                }
        }
    }
}

/**
 * Builds a copy of the message with WARNING status and the original created time and attachments,
 * leaves sourceJsonData unset, saves it to the message repository, and returns it.
 */
private fun onError(message: MessageData): MessageData {
    val messageError = MessageData()
    messageError.id = message.id
    messageError.status = MessageStatus.WARNING.name.toLowerCase(Locale.ROOT)
    messageError.type = message.type
    messageError.isFirst = message.isFirst
    messageError.direction = message.direction
    messageError.sentVia = message.sentVia
    messageError.created = message.created
    messageError.conversation = message.conversation
    messageError.body = message.body
    messageError.attachments = message.attachments
    messageError.bodyJson = message.bodyJson
    messageError.messageFrom = message.messageFrom
    messageError.messageMetaData = message.messageMetaData
    messageError.randomId = message.randomId
    messageError.read = message.read
    messageError.replyType = message.replyType

    MessagesRepository.getInstance().updateMessage(messageError)

    return messageError
}
