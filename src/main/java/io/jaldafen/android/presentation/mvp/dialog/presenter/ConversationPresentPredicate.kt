/*
 * Lets an Optional conversation through only when it holds a value, which shields the unwrapping
 * in ConversationValueMapper from empty input.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation
import io.jaldafen.android.domain.entities.Optional
import io.reactivex.functions.Predicate

internal object ConversationPresentPredicate : Predicate<Optional<DataConversation>> {

    override fun test(x: Optional<DataConversation>): Boolean {
        return x.value != null
    }

}
