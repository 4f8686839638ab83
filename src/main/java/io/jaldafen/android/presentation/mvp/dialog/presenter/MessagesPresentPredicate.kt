/*
 * Lets an Optional messages response through only when it holds a value, which shields
 * MessagesValueMapper from empty input.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.zaldara.cqandroid_lib.network.responses.messages.MessagesResponse
import io.jaldafen.android.domain.entities.Optional
import io.reactivex.functions.Predicate

internal object MessagesPresentPredicate : Predicate<Optional<MessagesResponse>> {

    override fun test(m: Optional<MessagesResponse>): Boolean {
        return m.value != null
    }

}
