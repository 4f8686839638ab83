/*
 * Stores a new auto-reply flag for one message and reflects it on screen and in local data. The
 * update goes through updateAutoReplay, AutoReplyStatusConsumer sends the status to the view, the
 * message is fetched again, and AutoReplyMessageConsumer saves the changed copy.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.jaldafen.android.domain.use_cases.conversations.messages.getMessage
import io.jaldafen.android.domain.use_cases.conversations.messages.updateAutoReplay
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

internal class AutoReplyConsumer(internal val presenter: DialogPresenter,
                                internal val messageId: String) : Consumer<Boolean> {

    override fun accept(b: Boolean) {
        // Both doOnNext steps come before observeOn, so they run on the thread the upstream emits
        // on. take(1) stops after the first fetched message, errors are dropped, and disposing the
        // presenter's composite cancels the chain.
        presenter.compositeDisposable.add(
            Observable.just(messageId).updateAutoReplay(messageId, b)
                .doOnNext(AutoReplyStatusConsumer(this, b))
                .getMessage(messageId)
                .doOnNext(AutoReplyMessageConsumer(this, b))
                .observeOn(AndroidSchedulers.mainThread())
                .take(1)
                .subscribe({ }, { })
        )
    }

}
