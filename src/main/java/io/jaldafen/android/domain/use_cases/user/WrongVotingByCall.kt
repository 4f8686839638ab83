package io.jaldafen.android.domain.use_cases.user

import io.reactivex.Observable

/**
 * wrongVoting in the call form that SendCommentVoteConsumer uses.
 */
fun <T> wrongVoting(observable: Observable<T>, messageId: String): Observable<Boolean> = observable.wrongVoting(messageId)
