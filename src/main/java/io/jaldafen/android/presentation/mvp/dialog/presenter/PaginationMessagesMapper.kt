/*
 * Unwraps an Optional conversation as an RxJava map function. An empty Optional throws
 * NullPointerException, so the stream must carry only present values.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation
import io.jaldafen.android.domain.entities.Optional
import io.reactivex.functions.Function

object PaginationMessagesMapper : Function<Optional<DataConversation?>, DataConversation> {
    override fun apply(dataConversationOptional: Optional<DataConversation?>): DataConversation {
        return dataConversationOptional.value!!
    }
}
