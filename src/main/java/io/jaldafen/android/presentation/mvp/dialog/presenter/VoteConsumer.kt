/*
 * Records a vote on a message once a Boolean arrives. On true, doneVoting gets the message id and
 * vote, and VoteResultConsumer handles the result. On false, wrongVoting gets only the id and its
 * result is ignored. In both branches VoteErrorConsumer logs failures, and the subscription joins
 * the presenter's disposable.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.jaldafen.android.domain.use_cases.user.doneVoting
import io.jaldafen.android.domain.use_cases.user.wrongVoting
import io.reactivex.Observable
import io.reactivex.functions.Consumer

internal class VoteConsumer(
        internal val presenter: DialogPresenter,
    internal val messageId: String,
    internal val vote: Int
) : Consumer<Boolean> {

    override fun accept(b: Boolean) {
        if (b) {
            presenter.compositeDisposable.add(
                Observable.just(true).doneVoting(messageId, vote)
                    .subscribe(VoteResultConsumer(this), VoteErrorConsumer(this))
            )
        } else {
            presenter.compositeDisposable.add(
                Observable.just(true).wrongVoting(messageId)
                    .subscribe(Consumer { }, VoteErrorConsumer(this))
            )
        }
    }

}
