/*
 * Logs a failed doneVoting or wrongVoting call under the presenter's tag, without updating the
 * view.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.jaldafen.android.core.util.Log
import io.reactivex.functions.Consumer

internal class VoteErrorConsumer(private val consumer: VoteConsumer) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        Log.e(consumer.presenter.tag, e)
    }

}
