/*
 * Turns a stream of conversations into a stream of their fetched messages, wrapped in Optional so
 * a failed check emits an empty value instead of an error. Each conversation's messages are
 * requested from the library service. A valid response updates the shared MessagesRepository with
 * its paging cursor and URL-rewritten data before being emitted.
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation
import io.zaldara.cqandroid_lib.network.responses.messages.MessagesResponse
import io.zaldara.cqandroid_lib.utils.loging.Log
import io.jaldafen.android.core.main.CarrotInternal
import io.jaldafen.android.core.util.files.download_files.DownloadUtil
import io.jaldafen.android.data.repositories.MessagesRepository
import io.jaldafen.android.domain.entities.Optional
import io.reactivex.Observable

fun Observable<DataConversation>.getMessages(): Observable<Optional<MessagesResponse>> {
    // Defer builds the chain afresh for each subscriber.
    return Observable.defer {
        // With flatMap, responses for several conversations may overlap and arrive in any order.
        this.flatMap { conversation: DataConversation ->
            CarrotInternal.getService().carrotLib.getMessages(conversation.id)
                    .flatMap { messageResponse: MessagesResponse ->

                        if (messageResponse.meta == null) {
                            Log.e("", "Error Get messages: messageResponse.meta is NULL");
                            Observable.just(Optional<MessagesResponse>(null));
                        } else if (messageResponse.meta.error != null) {
                            Log.e("", "Error Get messages: ${messageResponse.meta.error}");
                            Observable.just(Optional<MessagesResponse>(null));
                        } else {
                            if (messageResponse.meta != null
                                    && messageResponse.meta.nextAfter != null) {
                                // Without nextAfter, the repository keeps its previous cursor.
                                MessagesRepository.getInstance().setCurrentAfter(messageResponse.meta.nextAfter)
                            }
                            val messagesWithReplacedURL = DownloadUtil.replaceFilesLocalUrl(messageResponse);
                            // Later reads of the repository see only this latest response, with
                            // URLs already rewritten.
                            MessagesRepository.getInstance().data = messagesWithReplacedURL;
                            Observable.just(Optional<MessagesResponse>(messagesWithReplacedURL));
                        }
                    }
        }
    }
}
