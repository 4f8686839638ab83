/*
 * Logs a user in by several routes and, on success, stores the account user and the loaded offer
 * in Settings before emitting an empty success result marked as logged in. Each route wraps a
 * network Single with asUseCaseResult and branches in flatMap on success or error. On error the
 * temporary offer id is cleared and the error result is passed on. Password login first fetches
 * the offers tied to the credentials and logs in at once when there is exactly one. Otherwise it
 * hands the list back, so that an offer can be chosen and loginIfOfferIsKnown called.
 */
package ru.talsalor.domain.usecases.auth

import io.reactivex.rxjava3.core.Single
import ru.talsalor.R
import ru.talsalor.data.model.domain.FullOfferModel
import ru.talsalor.data.model.domain.UseCaseResult
import ru.talsalor.data.model.domain.UseCaseResult.Companion.fromData
import ru.talsalor.data.model.domain.UseCaseResult.Companion.fromError
import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.domain.repository.interfaces.net.AuthNetRepository
import ru.talsalor.domain.repository.interfaces.net.OfferNetRepository
import ru.talsalor.domain.usecases.auth.interfaces.LoginUserUseCase
import ru.talsalor.domain.usecases.offers.interfaces.GetOfferUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.extension.asUseCaseResult

class LoginUserUseCaseImpl(
    private val authNetRepository: AuthNetRepository,
    private val offerNetRepository: OfferNetRepository,
    private val settings: Settings,
    private val getOfferUseCase: GetOfferUseCase,
    private val resourcesRepository: ResourcesRepository
): LoginUserUseCase {

    /**
     * Branches on the offer lookup. An error passes through unchanged, and an empty list becomes
     * an error with the reset-password string. A single offer triggers a login with its id, while
     * two or more offers are returned as data without logging in.
     */
    override fun loginIfOfferIsUnknown(email: String, password: String): Single<UseCaseResult<OfferPresentationModel>> {
        return offerNetRepository.getOffersForCredentials(email, password)
            .asUseCaseResult()
            .flatMap { result ->
                when {
                    result.isError() -> Single.just(result)
                    result.data?.isEmpty() == true -> {
                        return@flatMap Single.just(fromError(
                            resourcesRepository.getString(R.string.reset_password_email_error)
                        ))
                    }
                    result.data?.size == 1 -> {
                        return@flatMap loginIfOfferIsKnown(email, password, result.data!!.first().id.toString())
                    }
                    else -> Single.just(fromData(result.data!!))
                }
            }
    }

    /**
     * temporaryOfferId is set when this method is called, before the returned Single is
     * subscribed. It is cleared only when the login fails.
     */
    override fun loginIfOfferIsKnown(email: String, password: String, offerId: String): Single<UseCaseResult<OfferPresentationModel>> {
        settings.temporaryOfferId = offerId
        return authNetRepository.loginWithPassword(email, password).asUseCaseResult()
            .flatMap {
                if (it.isSuccess()) {
                    settings.accountUser = it.data?.firstOrNull()

                    // The offer load does not change the outcome: if its data is null or empty, or
                    // its first item is not a FullOfferModel, currentOfferModel keeps its previous
                    // value and the login still reports success.
                    getOfferUseCase.execute(offerId).asUseCaseResult().map { getOfferResult ->
                        getOfferResult.data?.let { fullOfferModels ->
                            (fullOfferModels.firstOrNull() as? FullOfferModel)?.let { fullOfferModel ->
                                settings.currentOfferModel = fullOfferModel
                            }
                        }

                        fromData(listOf<OfferPresentationModel>()).apply {
                            // The data list is empty here, so additionalString carries the
                            // logged-in signal.
                            additionalString = "logged_in"
                        }
                    }
                } else {
                    // if login operation was unsuccessful, clear temporary offer id from settings
                    settings.temporaryOfferId = null

                    // refill error model to contain "offer_id"
                    return@flatMap Single.just<UseCaseResult<OfferPresentationModel>>(
                        fromError(it.apply {
                            // The failed login's own result object is mutated and reused, so the
                            // error carries the offer id that was attempted.
                            additionalHashMap["offer_id"] = offerId
                        })
                    )
                }
            }
    }

    /**
     * Follows the same flow as loginIfOfferIsKnown, but sends the applink token and offer id. On
     * success, the applink type, recovery token and a logged_in flag go into additionalHashMap
     * instead of additionalString, and on failure the error result is passed on without an offer
     * id.
     */
    override fun loginWithApplinkData(token: String, offerId: String, applinkType: String, passwordRecoveryToken: String): Single<UseCaseResult<OfferPresentationModel>> {
        settings.temporaryOfferId = offerId
        return authNetRepository.loginWithApplinkData(token, offerId).asUseCaseResult()
            .flatMap {
                if (it.isSuccess()) {
                    settings.accountUser = it.data?.firstOrNull()

                    getOfferUseCase.execute(offerId).asUseCaseResult().map { getOfferResult ->
                        getOfferResult.data?.let { fullOfferModels ->
                            (fullOfferModels.firstOrNull() as? FullOfferModel)?.let { fullOfferModel ->
                                settings.currentOfferModel = fullOfferModel
                            }
                        }

                        fromData(listOf<OfferPresentationModel>()).apply {
                            additionalHashMap.apply {
                                put("app_link_type", applinkType)
                                put("password_recovery_token", passwordRecoveryToken)
                                put("logged_in", "true")
                            }
                        }
                    }
                } else {
                    // if login operation was unsuccessful, clear temporary offer id from settings
                    settings.temporaryOfferId = null

                    return@flatMap Single.just<UseCaseResult<OfferPresentationModel>>(
                        fromError(it)
                    )
                }
            }
    }

    /**
     * Logs in through an external service with an OAuth token and then loads the fixed offer
     * "309", so currentOfferModel is set to that offer whatever temporary offer id is stored.
     * Unlike the password routes, this one does not set temporaryOfferId beforehand.
     */
    override fun loginSberbank(service: String, oauthToken: String, combine: Boolean?): Single<UseCaseResult<OfferPresentationModel>> {
        return authNetRepository.loginWithService(service, oauthToken, combine).asUseCaseResult()
            .flatMap {
                if (it.isSuccess()) {
                    settings.accountUser = it.data?.firstOrNull()

                    getOfferUseCase.execute("309").asUseCaseResult().map { getOfferResult ->
                        getOfferResult.data?.let { fullOfferModels ->
                            (fullOfferModels.firstOrNull() as? FullOfferModel)?.let { fullOfferModel ->
                                settings.currentOfferModel = fullOfferModel
                            }
                        }

                        fromData(listOf<OfferPresentationModel>()).apply {
                            additionalString = "logged_in"
                        }
                    }
                } else {
                    // if login operation was unsuccessful, clear temporary offer id from settings
                    settings.temporaryOfferId = null

                    return@flatMap Single.just<UseCaseResult<OfferPresentationModel>>(
                        fromError(it)
                    )
                }
            }
    }

    /**
     * Passes the payload, service name and optional avatar URL to loginWithServiceUsingEncryption.
     * On success it loads the fixed offer "1", and otherwise it follows loginSberbank.
     */
    override fun loginWithSocialAccount(payload: String, serviceName: String, facebookAvatarUrl: String?): Single<UseCaseResult<OfferPresentationModel>> {
        return authNetRepository.loginWithServiceUsingEncryption(payload, serviceName, facebookAvatarUrl)
            .asUseCaseResult()
            .flatMap {
                if (it.isSuccess()) {
                    settings.accountUser = it.data?.firstOrNull()

                    getOfferUseCase.execute("1").asUseCaseResult().map { getOfferResult ->
                        getOfferResult.data?.let { fullOfferModels ->
                            (fullOfferModels.firstOrNull() as? FullOfferModel)?.let { fullOfferModel ->
                                settings.currentOfferModel = fullOfferModel
                            }
                        }

                        fromData(listOf<OfferPresentationModel>()).apply {
                            additionalString = "logged_in"
                        }
                    }
                } else {
                    // if login operation was unsuccessful, clear temporary offer id from settings
                    settings.temporaryOfferId = null

                    return@flatMap Single.just<UseCaseResult<OfferPresentationModel>>(
                        fromError(it)
                    )
                }
            }
    }
}
