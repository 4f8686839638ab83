/*
 * Declares the network calls for signing in and account management. Each login variant, by service
 * token, by email and password, by app link data, or by encrypted payload, returns the signed-in
 * user as a list in a Single. Actions that yield no data, such as logout, registration and
 * password changes, return Completable.
 */
package ru.talsalor.domain.repository.interfaces.net

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.AccountUser
import ru.talsalor.data.model.net.ProfileDataResponse

interface AuthNetRepository {

    fun loginWithService(
        service: String,
        oauthToken: String,
        combine: Boolean?
    ): Single<List<AccountUser>>

    fun loginWithPassword(
        email: String,
        password: String
    ): Single<List<AccountUser>>

    fun loginWithApplinkData(
        token: String,
        offerId: String
    ): Single<List<AccountUser>>

    /**
     * Takes both the current token and the refresh token, and emits profile data rather than an
     * AccountUser.
     */
    fun refreshToken(token: String, refresh_token: String): Single<List<ProfileDataResponse>>

    /**
     * When omitted, facebookAvatarUrl defaults to an empty string, not null.
     */
    fun loginWithServiceUsingEncryption(
        payload: String,
        serviceName: String,
        facebookAvatarUrl: String? = ""
    ): Single<List<AccountUser>>

    fun logout(): Completable

    fun changePassword(password: String): Completable

    fun requestPasswordRestore(email: String): Completable

    fun confirmPasswordRestore(emailToken: String, password: String): Completable

    fun register(
        email: String,
        password: String,
        pin: String?,
    ): Completable

    fun registerPushToken(pushToken: String): Completable

    fun requestLoginQuicklink(email: String): Completable

    fun requestConfirmationLetter(email: String): Completable
}
