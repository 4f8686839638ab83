package ru.talsalor.domain.usecases.token.interfaces

import io.reactivex.rxjava3.core.Completable

interface RegisterPushTokenUseCase {
    /**
     * Without a token the stored registration id is sent.
     */
    fun execute(token: String? = null): Completable
}
