/*
 * Builds a user stream that ignores the receiver's items and reads the repository's user stream,
 * logging each user it passes on.
 */
package io.jaldafen.android.domain.use_cases.user

import io.jaldafen.android.core.util.Log
import io.jaldafen.android.data.repositories.UserRepository
import io.jaldafen.android.domain.entities.UserEntity
import io.reactivex.Observable

fun <T> Observable<T>.getCurrentUser(): Observable<UserEntity> {
    val tag = "Observable.getCurrentUser()"
    // defer delays the getInstance() lookup until each subscription.
    return Observable.defer {
        UserRepository.getInstance()
            .user
            .flatMap {
                // local rep
                Observable.just(it).doOnNext { Log.d(tag, "getCurrentUser from rep") }
            }
    }
}
