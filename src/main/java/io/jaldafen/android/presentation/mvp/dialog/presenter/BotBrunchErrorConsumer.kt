/*
 * Handles a Throwable by logging its toString() under the presenter's tag, without rethrowing or
 * showing it.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.jaldafen.android.core.util.Log
import io.reactivex.functions.Consumer

class BotBrunchErrorConsumer(private val presenter: DialogPresenter) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Log.e(presenter.tag, throwable.toString())
    }
}
