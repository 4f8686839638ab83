/*
 * Maps an Optional message to its id. It throws when the Optional is empty, so empty values must
 * be filtered out beforehand.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.domain.entities.Optional
import io.reactivex.functions.Function

internal object ContactIdMapper : Function<Optional<MessageData>, String> {

    override fun apply(x: Optional<MessageData>): String {
        return x.value!!.id
    }

}
