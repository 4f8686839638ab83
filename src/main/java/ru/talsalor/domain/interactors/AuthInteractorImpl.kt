/*
 * Coordinates sign-up, login, password recovery and logout by choosing, per build type, which use
 * case or repository to call and with which offer id. Most flows return a Single of UseCaseResult,
 * and unsuccessful results are reported to analytics through sendAnaliticsOnError without changing
 * them. Successful logins, and registrations that also log in, go through setAfterLoginAction,
 * which runs background post-login setup. That step also moves the callback stored by
 * validateEmail onto the result, so validateEmail has to run before the login whose result should
 * carry it. Logout undoes this: it clears the server session, the settings, the databases, the
 * analytics identity and the social sign-ins.
 */
package ru.talsalor.domain.interactors

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.profile.UserProfile

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import ru.talsalor.TalsalorApp
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.data.model.domain.UseCaseResult
import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.domain.repository.interfaces.net.AuthNetRepository
import ru.talsalor.domain.repository.interfaces.net.OfferNetRepository
import ru.talsalor.domain.usecases.auth.interfaces.LoginUserUseCase
import ru.talsalor.domain.usecases.auth.interfaces.RegisterUserUseCase
import ru.talsalor.domain.usecases.auth.interfaces.RequestsUserUseCase
import ru.talsalor.domain.usecases.features.interfaces.GetFeatureToggleListUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.environment.analytics.AnalyticsInteractorImpl.Companion.AnalyticErrorType
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails
import ru.talsalor.extension.asUseCaseResult
import ru.talsalor.other.util.UserUtils

/**
 * In every build type other than SAC, the offer id comes from singleCorporateOfferDetails rather
 * than from the caller's offerId argument.
 */
class AuthInteractorImpl(
    private val authNetRepository: AuthNetRepository,
    private val offerNetRepository: OfferNetRepository,
    private val itemDbRepository: ItemDbRepository,
    private val resourcesRepository: ResourcesRepository,
    private val settings: Settings,
    private val registerUserUseCase: RegisterUserUseCase,
    private val loginUserUseCase: LoginUserUseCase,
    private val requestsUserUseCase: RequestsUserUseCase,
    private val getFeatureToggleListUseCase: GetFeatureToggleListUseCase,
    private val singleCorporateOfferDetails: SingleCorporateOfferDetails,
    private val analyticsInteractor: AnalyticsInteractor
) : AuthInteractor {

    /**
     * Holds the callback passed to validateEmail until the next successful login or
     * registration-with-login moves it onto that result. A second validateEmail call before then
     * replaces the first callback.
     */
    private var additionalAction: (() -> Unit)? = null

    companion object {
        enum class ApplinkType(val stringValue: String) {
            ENTRANCE("entrance"),
            PASSWORD_RESTORE("password_restore")
        }
    }

    override fun getOffersForPin(pin: String): Single<UseCaseResult<OfferPresentationModel>> =
        offerNetRepository.getOffersForPin(pin)
            .asUseCaseResult()
            .sendAnaliticsOnError(analyticsInteractor, AnalyticErrorType.REGISTRATION)
            .map { result ->
                when (BuildConfig.TALSALOR_BUILD_TYPE) {
                    // SAC builds pass the result through unchanged.
                    TalsalorBuildType.SAC -> result
                    else -> {
                        // The comparison is with false, so a result whose data is null passes
                        // through unchanged. Data that lacks an entry with the configured offer id
                        // is turned into an incorrect-PIN error. For example, if the configured id
                        // is 5 and the data holds ids 3 and 7, any() is false and the error is
                        // returned.
                        if (result.data?.any { it.id == singleCorporateOfferDetails.offerId } == false)
                            UseCaseResult.fromError(
                                resourcesRepository.getString(
                                    resId = R.string.registration_code_error_incorrect_pin
                                )
                            )
                        else
                            result
                    }
                }
            }

    override fun validateEmail(
        email: String,
        additionalAction: (() -> Unit)?
    ): Single<UseCaseResult<OfferPresentationModel>> {

        // Stored even when the email check fails, so a later successful login still carries it.
        this.additionalAction = additionalAction

        return offerNetRepository.getOffersForEmail(email)
            .asUseCaseResult()
            .sendAnaliticsOnError(analyticsInteractor, AnalyticErrorType.LOGIN)
            .map { result ->
                when(BuildConfig.TALSALOR_BUILD_TYPE) {
                    TalsalorBuildType.SAC -> {
                        // SAC order: any non-empty data wins. Otherwise the server's message is
                        // used if there is one, and the fixed not-registered message only when
                        // both are missing.
                        if (result.data?.isNotEmpty() == true)
                            result
                        else if (result.serverErrorMessage != null)
                            UseCaseResult.fromError(result.serverErrorMessage)
                        else
                            UseCaseResult.fromError("Пользователь с такой почтой не зарегистрирован")
                    }
                    else -> {
                        // Same null rule as getOffersForPin: a null data list passes through.
                        // Offers lacking the configured id give the not-registered message, not a
                        // server message.
                        if (result.data?.any { it.id == singleCorporateOfferDetails.offerId } == false)
                            UseCaseResult.fromError("Пользователь с такой почтой не зарегистрирован")
                        else
                            result
                    }
                }
            }
    }

    override fun requestLoginQuicklink(
        email: String,
        offerId: String?
    ): Single<UseCaseResult<OfferPresentationModel>> {

        // SAC can request a link without a known offer. Every other build always sends the
        // configured offer id.
        val single = when (BuildConfig.TALSALOR_BUILD_TYPE) {
            TalsalorBuildType.SAC -> {
                if(offerId != null)
                    requestsUserUseCase.requestLoginQuicklinkIfOfferIsKnown(email, offerId)
                else
                    requestsUserUseCase.requestLoginQuicklinkIfOfferIsUnknown(email)
            }
            TalsalorBuildType.SINGLE_CORPORATE -> {
                requestsUserUseCase.requestLoginQuicklinkIfOfferIsKnown(
                    email = email,
                    offerId = singleCorporateOfferDetails.offerId.toString()
                )
            }
            else -> {
                requestsUserUseCase.requestLoginQuicklinkIfOfferIsKnown(
                    email = email,
                    offerId = singleCorporateOfferDetails.offerId.toString()
                )
            }
        }

        return single.sendAnaliticsOnError(analyticsInteractor, AnalyticErrorType.LOGIN)
    }

    override fun registerUser(
        email: String,
        password: String,
        offerId: String?,
        pin: String?,
        needConfirm: Boolean?,
        offerModel: OfferPresentationModel?
    ): Single<UseCaseResult<OfferPresentationModel>> {

        // Only SAC honours a null offerId by registering without an offer. In that case
        // needConfirm and offerModel are not forwarded.
        val single = when (BuildConfig.TALSALOR_BUILD_TYPE) {
            TalsalorBuildType.SAC -> {
                if (offerId != null)
                    registerUserUseCase.registerIfOfferIsKnown(
                        email = email, password = password,
                        offerId = offerId, pin = pin,
                        needConfirm = needConfirm,
                        offerModel = offerModel
                    )
                else
                    registerUserUseCase.registerIfOfferIsUnknown(
                        email = email, password = password, pin = pin
                    )
            }
            else -> {
                registerUserUseCase.registerIfOfferIsKnown(
                    email = email, password = password,
                    offerId = singleCorporateOfferDetails.offerId.toString(), pin = pin,
                    needConfirm = needConfirm, offerModel = offerModel
                )
            }
        }

        return single
            .sendAnaliticsOnError(analyticsInteractor, AnalyticErrorType.REGISTRATION)
            .map {
                // Registration triggers post-login setup only when the result's additionalString
                // is exactly "registered_and_logged_in". Other successes, such as ones that still
                // need confirmation, leave the stored additionalAction in place.
                if (it.isSuccess() && it.additionalString == "registered_and_logged_in")
                    it.setAfterLoginAction()
                it
            }
    }


    override fun loginWithPassword(
        email: String,
        password: String,
        offerId: String?
    ): Single<UseCaseResult<OfferPresentationModel>> {

        val single = when (BuildConfig.TALSALOR_BUILD_TYPE) {
            TalsalorBuildType.SAC -> {
                if (offerId != null)
                    loginUserUseCase.loginIfOfferIsKnown(
                        email = email, password = password,
                        offerId = offerId
                    )
                else
                    loginUserUseCase.loginIfOfferIsUnknown(
                        email = email, password = password
                    )
            }
            TalsalorBuildType.SINGLE_CORPORATE -> {
                loginUserUseCase.loginIfOfferIsKnown(
                    email = email,
                    password = password,
                    offerId = singleCorporateOfferDetails.offerId.toString()
                )
            }
            else -> {
                loginUserUseCase.loginIfOfferIsKnown(
                    email = email,
                    password = password,
                    offerId = singleCorporateOfferDetails.offerId.toString()
                )
            }
        }

        return single
            .sendAnaliticsOnError(analyticsInteractor, AnalyticErrorType.LOGIN)
            .map {
                // setAfterLoginAction mutates the result and starts background work. The same
                // instance is returned, so subscribers receive the result with its
                // additionalAction filled in.
                if (it.isSuccess())
                    it.setAfterLoginAction()
                it
            }
    }

    override fun loginWithDeeplink(
        token: String,
        offerId: String,
        applinkType: String,
        passwordRecoveryToken: String
    ): Single<UseCaseResult<OfferPresentationModel>> {

        // The deeplink token and the recovery token are forwarded as given. Which one matters
        // depends on applinkType and is handled by the use case.
        return loginUserUseCase.loginWithApplinkData(
            token = token,
            offerId = offerId,
            applinkType = applinkType,
            passwordRecoveryToken = passwordRecoveryToken
        )
            .sendAnaliticsOnError(analyticsInteractor, AnalyticErrorType.LOGIN)
            .map {
                if (it.isSuccess())
                    it.setAfterLoginAction()
                it
            }
    }

    override fun loginWithSocialAccountPayload(
        payload: String,
        serviceName: String,
        facebookAvatarUrl: String?
    ): Single<UseCaseResult<OfferPresentationModel>> {

        // facebookAvatarUrl may be null and is passed through unchanged.
        return loginUserUseCase.loginWithSocialAccount(
            payload = payload,
            serviceName = serviceName,
            facebookAvatarUrl = facebookAvatarUrl
        )
            .sendAnaliticsOnError(analyticsInteractor, AnalyticErrorType.LOGIN)
            .map {
                if (it.isSuccess())
                    it.setAfterLoginAction()
                it
            }
    }

    override fun loginSberbank(
        service: String,
        oauthToken: String,
        combine: Boolean?
    ): Single<UseCaseResult<OfferPresentationModel>> {
        // Unlike the other login methods here, success is not mapped through setAfterLoginAction.
        // No post-login setup runs and no stored callback is attached by this method.
        return loginUserUseCase.loginSberbank(
            service = service,
            oauthToken = oauthToken,
            combine = combine
        )
            .sendAnaliticsOnError(analyticsInteractor, AnalyticErrorType.LOGIN)
    }

    /**
     * Failures are reported under the password-recovery analytics type, the same as changePassword
     * and requestPasswordRestore.
     */
    override fun confirmPasswordRestore(emailToken: String, password: String): Single<UseCaseResult<Any>> {
        return authNetRepository.confirmPasswordRestore(
            emailToken = emailToken,
            password = password
        )
            .asUseCaseResult()
            .sendAnaliticsOnError(analyticsInteractor, AnalyticErrorType.PASSWORD_RECOVERY)
    }

    override fun changePassword(newPassword: String): Single<UseCaseResult<Any>> {
        return authNetRepository.changePassword(newPassword)
            .asUseCaseResult()
            .sendAnaliticsOnError(analyticsInteractor, AnalyticErrorType.PASSWORD_RECOVERY)
    }

    /**
     * No analytics reporting on failure for push token registration.
     */
    override fun registerPushToken(pushToken: String): Single<UseCaseResult<Any>> {
        return authNetRepository.registerPushToken(pushToken)
            .asUseCaseResult()
    }

    override fun logout(): Completable {
        // onErrorComplete turns a failed server logout into completion, so a network error cannot
        // stop the local cleanup merged after it. mergeWith subscribes to all parts together, so
        // their order is not fixed. An error from any later part still fails the whole
        // Completable.
        return authNetRepository.logout()
            .onErrorComplete()
            .mergeWith(Completable.fromCallable {
                if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC) {
                    settings.currentOfferModel?.let {
                        it.id
                        settings.newApplicationIconId = 373
                    }
                }
                // Resets the stored user settings. The SAC branch above writes
                // newApplicationIconId before this call runs.
                UserUtils.resetSettings(settings)
            })
            .mergeWith(UserUtils.clearDatabases(itemDbRepository))
            .mergeWith(
                Completable.fromCallable {
                    // Points analytics at the device id instead of the logged-out user. An empty
                    // profile and a null profile id clear the user on the metrics side.
                    FirebaseAnalytics.getInstance(TalsalorApp.instance).setUserId(settings.deviceId)
                    FirebaseMessaging.getInstance().deleteToken()
                    YandexMetrica.reportUserProfile(UserProfile.newBuilder().build())
                    YandexMetrica.setUserProfileID(null)
                    // This block runs on the io scheduler, so the file deletion and the
                    // social-network sign-outs stay off the subscribing thread.
                    UserUtils.clearUserFiles(settings)
                    UserUtils.logoutGoogle()
                    UserUtils.logoutFacebook()
                    UserUtils.logoutVk()
                    // RETAIL builds skip topic unsubscription. All other builds unsubscribe using
                    // the configured offer details.
                    if (BuildConfig.TALSALOR_BUILD_TYPE != TalsalorBuildType.RETAIL) {
                        UserUtils.unsubscribeFromFirebaseTopics(
                            singleCorporateOfferDetails = singleCorporateOfferDetails,
                            settings = settings
                        )
                    }
                }.subscribeOn(Schedulers.io())
            )
    }

    override fun requestPasswordRestore(
        email: String,
        offerId: String?
    ): Single<UseCaseResult<OfferPresentationModel>> {

        // SAC may restore without a known offer. Other builds always use the configured offer id.
        val single = when (BuildConfig.TALSALOR_BUILD_TYPE) {
            TalsalorBuildType.SAC -> {
                if (offerId != null)
                    requestsUserUseCase.requestPasswordRestoreIfOfferIsKnown(email, offerId)
                else
                    requestsUserUseCase.requestPasswordRestoreIfOfferIsUnknown(email)
            }
            else -> {
                requestsUserUseCase.requestPasswordRestoreIfOfferIsKnown(
                    email, singleCorporateOfferDetails.offerId.toString()
                )
            }
        }

        return single
            .sendAnaliticsOnError(analyticsInteractor, AnalyticErrorType.PASSWORD_RECOVERY)
    }

    override fun requestConfirmationLetter(
        email: String, offerId: String?
    ): Single<UseCaseResult<OfferPresentationModel>> {

        // Same offer selection as requestPasswordRestore, but failures are reported as
        // registration errors.
        val single = when (BuildConfig.TALSALOR_BUILD_TYPE) {
            TalsalorBuildType.SAC -> {
                if (offerId != null)
                    requestsUserUseCase.requestConfirmationLetterIfOfferIsKnown(email, offerId)
                else
                    requestsUserUseCase.requestConfirmationLetterIfOfferIsUnknown(email)
            }
            else -> {
                requestsUserUseCase.requestConfirmationLetterIfOfferIsKnown(
                    email, singleCorporateOfferDetails.offerId.toString()
                )
            }
        }

        return single
            .sendAnaliticsOnError(analyticsInteractor, AnalyticErrorType.REGISTRATION)
    }

    // Runs post-login setup and hands the pending additional action over to the result
    private fun UseCaseResult<OfferPresentationModel>.setAfterLoginAction(){

        // In SAC builds the app icon id is taken from the current offer's id, if one is set.
        if(BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC){
            settings.currentOfferModel?.let {
                settings.newApplicationIconId = it.id
            }
        }

        // This chain is started inside a map and never awaited, so the caller gets the result
        // before the setup finishes. Errors from the login analytics call and from the
        // feature-toggle fetch are each suppressed. Because of that, doOnComplete and initUser
        // still run when both of them fail.
        analyticsInteractor.onSuccessLogin()
            .onErrorComplete()
            .andThen(
                getFeatureToggleListUseCase.execute()
                    .onErrorComplete()
            )
            .doOnComplete{
                UserUtils.initUser(
                    settings = settings,
                    singleCorporateOfferDetails = singleCorporateOfferDetails,
                    resourcesRepository = resourcesRepository
                )
            }.subscribe()

        // Moves the pending callback onto the result and clears the field, so the callback is
        // delivered once. A later login without a new validateEmail call carries null.
        this.additionalAction = this@AuthInteractorImpl.additionalAction
        this@AuthInteractorImpl.additionalAction = null
    }

    /**
     * Only a UseCaseResult that reports failure is sent; an error signalled by the Single itself
     * passes through without being reported. Missing fields default to code -1 and an empty
     * message. For example, a failure with no server code and the message "x" is reported as (-1,
     * "x", type).
     */
    private fun <T> Single<UseCaseResult<T>>.sendAnaliticsOnError(
        analyticsInteractor: AnalyticsInteractor,
        type: AnalyticErrorType
    ): Single<UseCaseResult<T>> {
        // The analytics call is subscribed fire-and-forget. The original result is returned
        // unchanged whether or not the report succeeds.
        return this.map { result ->
            if(!result.isSuccess()) analyticsInteractor.onAuthError(
                errorCode = result.serverErrorCode ?: -1,
                errorMessage = result.serverErrorMessage ?: "",
                type = type
            ).subscribe()
            result
        }
    }
}
