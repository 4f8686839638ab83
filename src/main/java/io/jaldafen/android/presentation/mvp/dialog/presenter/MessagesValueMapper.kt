/*
 * Unwraps an Optional messages response to its value. It throws on an empty Optional, so
 * SendNormalMessageConsumer filters with MessagesPresentPredicate beforehand.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.zaldara.cqandroid_lib.network.responses.messages.MessagesResponse
import io.jaldafen.android.domain.entities.Optional
import io.reactivex.functions.Function

internal object MessagesValueMapper : Function<Optional<MessagesResponse>, MessagesResponse> {

    override fun apply(m: Optional<MessagesResponse>): MessagesResponse {
        return m.value!!
    }

}
