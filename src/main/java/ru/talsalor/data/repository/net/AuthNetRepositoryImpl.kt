/*
 * Exposes account and login calls of TalsalorApiInterface as Rx streams for the AuthNetRepository
 * contract. Each login method subscribes on the io scheduler and turns every returned
 * ProfileDataResponse into an AccountUser through ProfileDataMapper. The offer id and tokens come
 * from whatever account Settings holds when each response is mapped. The remaining calls pass the
 * API's Completable through. refreshToken unwraps the response body, and logout drops its result.
 */
package ru.talsalor.data.repository.net

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import ru.talsalor.data.mapper.ProfileDataMapper
import ru.talsalor.data.model.domain.AccountUser
import ru.talsalor.data.model.net.ProfileDataResponse
import ru.talsalor.domain.repository.interfaces.net.AuthNetRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.net.api.TalsalorApiInterface
import ru.talsalor.other.util.DebugUtil

/**
 * Wraps TalsalorApiInterface so that every call logs its error through DebugUtil. doOnError only
 * observes, so the same error still reaches the subscriber.
 */
class AuthNetRepositoryImpl(
    private val talsalorApi: TalsalorApiInterface,
    private val settings: Settings
) : AuthNetRepository {
    /**
     * settings.deviceId is read when register is called, not when the Completable is subscribed.
     * There is no subscribeOn, so the request runs on whatever scheduler the caller picks.
     */
    override fun register(email: String, password: String, pin: String?): Completable =
        talsalorApi.register(email, password, settings.deviceId, pin)
            .doOnError { DebugUtil.printStackTrace(it, object {}) }

    override fun loginWithPassword(email: String, password: String): Single<List<AccountUser>> =
        talsalorApi
            .loginWithPassword(email, password)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map {
                // One AccountUser per profile, in server order; an empty list maps to an empty
                // list. Missing account values fall back to 0 and "".
                it.map { profileDataResponse ->
                    ProfileDataMapper.map(
                        profileDataResponse,
                        settings.accountUser?.offerId ?: 0,
                        settings.accountUser?.token ?: "",
                        settings.accountUser?.refreshToken ?: "",
                        "base"
                    )
                }
            }

    override fun loginWithServiceUsingEncryption(
        payload: String,
        serviceName: String,
        facebookAvatarUrl: String?
    ): Single<List<AccountUser>> =
        talsalorApi
            .loginWithService(payload)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map {
                // Same mapping as loginWithPassword, except the caller's serviceName is the label
                // and facebookAvatarUrl, possibly null, goes to the mapper as well.
                it.map { profileDataResponse ->
                    ProfileDataMapper.map(
                        profileDataResponse,
                        settings.accountUser?.offerId ?: 0,
                        settings.accountUser?.token ?: "",
                        settings.accountUser?.refreshToken ?: "",
                        serviceName,
                        facebookAvatarUrl
                    )
                }
            }

    override fun loginWithService(service: String, oauthToken: String, combine: Boolean?): Single<List<AccountUser>> =
        talsalorApi
            .loginWithService(service, oauthToken, combine)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map {
                it.map { profileDataResponse ->
                    ProfileDataMapper.map(
                        profileDataResponse,
                        settings.accountUser?.offerId ?: 0,
                        settings.accountUser?.token ?: "",
                        settings.accountUser?.refreshToken ?: "",
                        "oauth"
                    )
                }
            }

    /**
     * The two-second timeout sits after doOnError, so a TimeoutException skips the logging and
     * reaches the subscriber directly.
     */
    override fun loginWithApplinkData(token: String, offerId: String): Single<List<AccountUser>> =
        talsalorApi
            .loginWithApplinkData(token, offerId)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .timeout(2, TimeUnit.SECONDS)
            .map {
                // Offer id resolution example: with no stored account and offerId "17" the mapper
                // gets 17; with "abc" toIntOrNull gives null and it gets -1. A stored account's
                // offerId always wins over the argument.
                it.map { profileDataResponse ->
                    ProfileDataMapper.map(
                        profileDataResponse,
                        settings.accountUser?.offerId ?: offerId.toIntOrNull() ?: -1,
                        settings.accountUser?.token ?: "",
                        settings.accountUser?.refreshToken ?: "",
                        "deeplink"
                    )
                }
            }

    override fun confirmPasswordRestore(emailToken: String, password: String): Completable =
        talsalorApi
            .confirmPasswordRestore(emailToken, password)
            .doOnError { DebugUtil.printStackTrace(it, object {}) }

    override fun changePassword(password: String): Completable =
        talsalorApi
            .changePassword(password)
            .doOnError { DebugUtil.printStackTrace(it, object {}) }

    /**
     * A response with a null body emits an empty list instead of an error. The raw
     * ProfileDataResponse list is returned without mapping.
     */
    override fun refreshToken(token: String, refresh_token: String): Single<List<ProfileDataResponse>> =
        talsalorApi
            .refreshToken(token, refresh_token)
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { it.body() ?: listOf() }

    override fun registerPushToken(pushToken: String): Completable =
        talsalorApi
            .registerPushToken(pushToken)
            .doOnError { DebugUtil.printStackTrace(it, object {}) }

    /**
     * ignoreElement discards the emitted value, so subscribers see only completion or the logged
     * error.
     */
    override fun logout(): Completable =
        talsalorApi
            .logout()
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .ignoreElement()

    override fun requestPasswordRestore(email: String): Completable =
        talsalorApi
            .requestPasswordRestore(email)
            .doOnError { DebugUtil.printStackTrace(it, object {}) }

    override fun requestConfirmationLetter(email: String): Completable =
        talsalorApi
            .requestConfirmationLetter(email)
            .doOnError { DebugUtil.printStackTrace(it, object {}) }

    override fun requestLoginQuicklink(email: String): Completable =
        talsalorApi
            .requestLoginQuicklink(email)
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
}
