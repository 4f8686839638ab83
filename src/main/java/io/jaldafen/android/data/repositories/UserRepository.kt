package io.jaldafen.android.data.repositories

import io.jaldafen.android.domain.entities.UserEntity
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The user of this session. Subscribers get the user once auth has succeeded, and the new one
 * after each later auth.
 */
class UserRepository {
    private val userSubject = BehaviorSubject.create<UserEntity>()

    val user: Observable<UserEntity>
        get() = userSubject

    fun saveUser(user: UserEntity) {
        userSubject.onNext(user)
    }

    companion object {
        private val instance = UserRepository()

        @JvmStatic
        fun getInstance(): UserRepository = instance
    }
}
