/*
 * Registers a push token through the auth interactor at most once until the flag is cleared, using
 * `Settings.isTokenRefreshed` as shared state between calls. A failed result clears the flag so a
 * later call tries again. When no token is passed, the stored registration id is used instead.
 */
package ru.talsalor.domain.usecases.token

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.model.domain.UseCaseResult
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.usecases.token.interfaces.RegisterPushTokenUseCase
import ru.talsalor.environment.Settings

class RegisterPushTokenUseCaseImpl(private val authInteractor: AuthInteractor,
                                   private val settings: Settings) : RegisterPushTokenUseCase {

    override fun execute(token: String?): Completable {
        // A null argument falls back to the stored `firebaseRegistrationId`.
        val tokenStr = token ?: settings.firebaseRegistrationId

        // A blank token or an already-set flag skips the network call, and the caller gets a
        // completed `Completable`.
        return if (tokenStr.isNotBlank() && !settings.isTokenRefreshed) {
            authInteractor.registerPushToken(tokenStr)
                    .subscribeOn(Schedulers.io())
                    .doOnSuccess { result: UseCaseResult<Any> ->
                        when {
                            result.isSuccess() -> {
                                settings.let { settings ->
                                    settings.isTokenRefreshed = true
                                }
                            }
                            else -> {  settings.isTokenRefreshed = false }
                        }
                    }.ignoreElement()
        } else {
            Completable.complete()
        }
    }
}
