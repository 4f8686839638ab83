/*
 * Registers a user for an offer and, unless the offer needs confirmation, logs them in, returning
 * the offer list inside a UseCaseResult. registerIfOfferIsUnknown looks up offers by pin or
 * e-mail. An error or an empty lookup ends there, several offers go back to the caller to choose
 * from, and exactly one is handed to registerIfOfferIsKnown. That method keeps the offer id in
 * settings, registers, then either stops for confirmation or logs in, and tags the outcome through
 * additionalString. A successful outcome also fires an analytics event whose failure is ignored.
 */
package ru.talsalor.domain.usecases.auth

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.R
import ru.talsalor.data.model.domain.UseCaseResult
import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.domain.repository.interfaces.net.AuthNetRepository
import ru.talsalor.domain.repository.interfaces.net.OfferNetRepository
import ru.talsalor.domain.usecases.auth.interfaces.LoginUserUseCase
import ru.talsalor.domain.usecases.auth.interfaces.RegisterUserUseCase
import ru.talsalor.domain.usecases.offers.interfaces.GetOfferUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.extension.asUseCaseResult

class RegisterUserUseCaseImpl(
    private val offerNetRepository: OfferNetRepository,
    private val settings: Settings,
    private val authNetRepository: AuthNetRepository,
    private val loginUserUseCase: LoginUserUseCase,
    private val getOfferUseCase: GetOfferUseCase,
    private val analyticsInteractor: AnalyticsInteractor,
    private val resourcesRepository: ResourcesRepository
) : RegisterUserUseCase {

    override fun registerIfOfferIsUnknown(
        email: String,
        password: String,
        pin: String?,
    ): Single<UseCaseResult<OfferPresentationModel>> {
        // A non-null pin always wins, even if it is empty, so the e-mail is used for lookup only
        // when no pin is given.
        val getOffersToRegister = if (pin != null) {
            offerNetRepository.getOffersForPin(pin)
        } else {
            offerNetRepository.getOffersForEmail(email)
        }

        // subscribeOn puts the lookup subscription on the io scheduler, and the flatMap steps
        // below continue from there.
        return getOffersToRegister
            .asUseCaseResult()
            .subscribeOn(Schedulers.io())
            .flatMap { result ->
                when {
                    // Pass the error on
                    result.isError() -> Single.just(result)
                    // No offers found
                    result.data?.isEmpty() == true -> Single.just(
                        UseCaseResult.fromError(resourcesRepository.getString(R.string.reset_password_email_error))
                    )
                    // A single offer: register and log in right away
                    result.data?.size == 1 -> registerIfOfferIsKnown(
                        email, password, result.data!!.first().id.toString(), pin,
                        result.data!!.first().needRegistrationConfirmation,
                        result.data!!.first()
                    )
                    // Several offers: return them to be displayed
                    else -> Single.just(
                        UseCaseResult.fromData(
                            result.data!!
                        )
                    )
                }
            }
    }

    /**
     * The offer id is passed as a string. offerModel only fills the returned list, so a null model
     * yields results with an empty list.
     */
    override fun registerIfOfferIsKnown(
        email: String,
        password: String,
        offerId: String,
        pin: String?,
        needConfirm: Boolean?,
        offerModel: OfferPresentationModel?
    ): Single<UseCaseResult<OfferPresentationModel>> {
        // The id is set before the network call and cleared only when registration fails, so it
        // stays set after a successful registration even if login then fails.
        settings.temporaryOfferId = offerId

        // The list holds at most one offer, the one passed in.
        val list: List<OfferPresentationModel> = if (offerModel == null) emptyList() else listOf(offerModel)

        return authNetRepository.register(email, password, pin)
            .asUseCaseResult()
            .flatMap { registerResult ->
                if (registerResult.isSuccess()) {
                    // Only an explicit true skips login, so a null needConfirm is treated like
                    // false and goes on to log in.
                    if (needConfirm == true) {
                        val result = UseCaseResult.fromData(list)
                        result.additionalString = "registered_need_confirm"
                        Single.just(result)
                    } else {
                        // Login reuses the same credentials and offer id right after registering.
                        loginUserUseCase.loginIfOfferIsKnown(email, password, offerId)
                            .flatMap { loginResult ->
                                if (loginResult.isSuccess()) {
                                    val result = UseCaseResult.fromData(list)
                                    result.additionalString = "registered_and_logged_in"
                                    Single.just(result)
                                } else {
                                    // Login failure still yields an error result carrying the
                                    // offer list, and a null server message becomes an empty
                                    // string. An e-mail still to be confirmed means the offer needs
                                    // confirmation after all.
                                    val result = UseCaseResult.fromError(loginResult.serverErrorMessage ?: "", list)
                                    // Only the confirm-email status maps to
                                    // registered_need_confirm, and any other login failure maps to
                                    // registered_and_not_logged_in.
                                    result.additionalString = if (loginResult.additionalString == UseCaseResult.STATUS_NEED_TO_CONFIRM_EMAIL) "registered_need_confirm" else "registered_and_not_logged_in"
                                    Single.just(result)
                                }
                            }
                    }
                } else {
                    settings.temporaryOfferId = null
                    // The registration error is passed on as it is, with no offer list attached.
                    Single.just(UseCaseResult.fromError(registerResult))
                }
            }
            .flatMap { result ->
                if (result.isSuccess()) {
                    // onErrorComplete swallows an analytics failure and toSingleDefault re-emits
                    // the same result, so analytics never changes what the caller receives.
                    analyticsInteractor
                        .onRegistrationSuccessEvent(email)
                        .onErrorComplete()
                        .toSingleDefault(result)
                } else Single.just(result)
            }
    }
}
