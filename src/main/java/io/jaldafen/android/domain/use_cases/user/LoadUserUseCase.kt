/*
 * For each item the receiver emits, fetches the user with the given id through the service library
 * and copies the result into a UserEntity.
 */
package io.jaldafen.android.domain.use_cases.user

import io.jaldafen.android.core.main.CarrotInternal
import io.jaldafen.android.domain.entities.UserEntity
import io.reactivex.Observable

fun <T: Any> Observable<T>.loadUserById(id: String): Observable<UserEntity> {
    return this.flatMap { CarrotInternal.getService().carrotLib.getUser(id); }.map {
        UserEntity(it.id, it.token, it.hasConversations, it.isBanned, it.conversationsUnread)
    }
}
