/*
 * Calls removeExpirationMessage on the MessagesRepository singleton once for each message id in a
 * fetched response. An empty data list does nothing.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.zaldara.cqandroid_lib.network.responses.messages.MessagesResponse
import io.jaldafen.android.data.repositories.MessagesRepository
import io.reactivex.functions.Consumer

internal object ExpiredMessagesRemover : Consumer<MessagesResponse> {

    override fun accept(response: MessagesResponse) {
        for (data in response.data) {
            MessagesRepository.getInstance().removeExpirationMessage(data.id)
        }
    }

}
