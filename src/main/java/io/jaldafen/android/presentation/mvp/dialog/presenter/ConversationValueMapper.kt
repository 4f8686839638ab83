/*
 * Unwraps an Optional conversation to its value. It throws on an empty Optional, which is why
 * SendNormalMessageConsumer filters with ConversationPresentPredicate first.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation
import io.jaldafen.android.domain.entities.Optional
import io.reactivex.functions.Function

internal object ConversationValueMapper : Function<Optional<DataConversation>, DataConversation> {

    override fun apply(x: Optional<DataConversation>): DataConversation {
        return x.value!!
    }

}
