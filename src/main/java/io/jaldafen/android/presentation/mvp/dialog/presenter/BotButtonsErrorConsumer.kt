/*
 * Logs a Throwable's toString() under the presenter's tag and does nothing else with it.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.jaldafen.android.core.util.Log
import io.reactivex.functions.Consumer

class BotButtonsErrorConsumer(private val presenter: DialogPresenter) : Consumer<Throwable> {
    override fun accept(thr: Throwable) {
        Log.e(presenter.tag, thr.toString())
    }
}
