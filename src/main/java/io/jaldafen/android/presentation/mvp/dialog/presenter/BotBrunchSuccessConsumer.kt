/*
 * When the stream emits, asks the presenter to update the bot answer time for the message given at
 * construction.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.reactivex.functions.Consumer

class BotBrunchSuccessConsumer(
    private val presenter: DialogPresenter,
    private val message: MessageData
) : Consumer<Boolean> {
    /**
     * The Boolean is ignored, so true and false both trigger the same update.
     */
    override fun accept(isSuccess: Boolean) {
        presenter.updateBotAnswerTime(message)
    }
}
