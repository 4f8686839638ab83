/*
 * Loads the next page of a conversation's messages using a cursor kept in the message repository.
 * For each emitted conversation, an empty cursor yields an empty list without a request. Otherwise
 * the fetched page is added to the repository, the cursor is advanced and the page is emitted,
 * while errors are logged and passed downstream.
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import android.text.TextUtils
import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation
import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.core.main.CarrotInternal
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.data.repositories.MessagesRepository
import io.reactivex.Observable

fun Observable<DataConversation>.paginationMessages(): Observable<ArrayList<MessageData>> {
    val TAG = "Observable.paginationMessages()"


    return Observable.defer {
        flatMap { conversation ->
            val messagesRepository = MessagesRepository.getInstance()
            val currentAfter = messagesRepository.getCurrentAfter();
            // No cursor means there is nothing more to load
            if (TextUtils.isEmpty(currentAfter)) {
                return@flatMap Observable.just(arrayListOf<MessageData>())
            }

            CarrotInternal.getService().carrotLib.getMessages(
                conversation.id, currentAfter
            ).map {
                // A response that carries an error or has no data fails the stream instead of
                // emitting a list.
                if (it.meta.error != null || it.data == null) {
                    throw Exception("Error load conversation by pagination: " + it.meta.error)
                }

                val messagesRepository = MessagesRepository.getInstance()
                // A missing next cursor is stored as empty, so the following call returns an empty
                // list and paging stops.
                messagesRepository.setCurrentAfter(it.meta.nextAfter ?: "")
                val data = arrayListOf<MessageData>()
                data.addAll(it.data);
                messagesRepository.addMessages(data)
                data
            }.doOnError { error ->
                Log.e(TAG, error.toString())
            }
        }
    }
}
