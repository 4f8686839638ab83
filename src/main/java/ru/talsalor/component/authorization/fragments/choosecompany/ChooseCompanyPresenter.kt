/*
 * Runs the offer-choice step of authorization. It shows the offers it was given, and when one is
 * tapped it runs the action for the authType fixed at construction, then routes according to the
 * result. Each network action is an Rx chain that runs on the io scheduler and is observed on the
 * main thread. Progress is shown on subscribe and hidden on any event, and the subscription is
 * passed to connect. The UseCaseResult success and error flags, plus additionalString, decide the
 * next screen. The registration-by-email and recovery branches share
 * settings.registrationEmailTimerEndTime as a ten-minute resend cooldown.
 */
package ru.talsalor.component.authorization.fragments.choosecompany

import com.github.terrakok.cicerone.Router

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import moxy.InjectViewState

import ru.talsalor.Screens
import ru.talsalor.component.authorization.fragments.registration.RegisterType
import ru.talsalor.data.model.domain.UseCaseResult
import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class ChooseCompanyPresenter(
    private val offers: List<OfferPresentationModel>,
    private val authType: AuthType,
    private val email: String,
    private val password: String?,
    private val companyCode: String?,
    private val router: Router,
    private val authInteractor: AuthInteractor,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings
) : BasePresenter<ChooseCompanyView>(resourcesRepository, analyticsInteractor, settings) {

    /**
     * Cooldown length in seconds, since it is compared with System.currentTimeMillis() / 1000; 10
     * * 60 gives 600.
     */
    private val timerDelay: Long = 10 * 60

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Four auth types log a screen-shown event, and REGISTER_BY_PIN logs nothing; subscribe()
        // starts each analytics call and connect receives the subscription.
        when (authType) {
            AuthType.LOGIN -> connect(analyticsInteractor.onAuthByPasswordOffersListScreenShown().subscribe())
            AuthType.SEND_LOGIN_QUICKLINK -> connect(analyticsInteractor.onAuthByMagicLinkOffersListScreenShown().subscribe())
            AuthType.REGISTER_BY_EMAIL -> connect(analyticsInteractor.onRegistrationByEmailOffersListScreenShown().subscribe())
            AuthType.RECOVER -> connect(analyticsInteractor.onPasswordRecoveryOffersListScreenShown().subscribe())
            else -> {}
        }
        // Runs for every auth type, after any analytics subscription has been started.
        viewState.initScreen(offers)
    }

    fun onBackPressed() {
        router.exit()
    }

    /**
     * Every branch identifies the offer by offer.id as a string. REGISTER_BY_PIN is the only
     * branch that navigates without a request, forwarding companyCode, or an empty string when it
     * is null.
     */
    fun onOfferClick(offer: OfferPresentationModel) {
        when (authType) {
            AuthType.REGISTER_BY_PIN -> {
                goToEnterEmailScreen(offer, companyCode.orEmpty())
            }
            AuthType.REGISTER_BY_EMAIL -> {
                // A null password is sent as an empty string; needConfirm comes from the offer
                // itself, and the server reply picks between the two outcomes below.
                connect(
                    authInteractor
                        .registerUser(
                            email,
                            password.orEmpty(),
                            offer.id.toString(),
                            pin = null,
                            needConfirm = offer.needRegistrationConfirmation,
                            offerModel = offer
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { viewState.showProgress(true) }
                        .doOnEvent { _, _ -> viewState.showProgress(false) }
                        .subscribe({ result ->
                            when {
                                // A success with any other additionalString neither navigates nor
                                // shows a message, leaving the user on this list with progress
                                // hidden.
                                result.isSuccess() -> {
                                    // Storing the end time, for example 1,000,600 when the clock
                                    // reads 1,000,000 s, lets a RECOVER tap within the next 600 s
                                    // skip its request.
                                    when (result.additionalString) {
                                        "registered_need_confirm" -> {
                                            // Пользователь зарегистрирован, отправляем на страницу,
                                            // на которой нужно подтвердить почту
                                            settings.registrationEmailTimerEndTime = System.currentTimeMillis() / 1000 + timerDelay
                                            goToFinishRegistrationScreen(
                                                RegisterType.BY_EMAIL,
                                                email,
                                                password.orEmpty(),
                                                offer
                                            )
                                        }
                                        "registered_and_logged_in" -> {
                                            // Пользователь зарегистрирован и залогинен,
                                            // переходим на главный экран с дополнительным действием
                                            goToMainScreen(result.additionalAction)
                                        }
                                    }
                                }
                                // The error handler passed to subscribe is empty, so a message
                                // appears only when the chain emits an error result, not when it
                                // fails.
                                result.isError() -> viewState.showMessage(result.getUserFriendlyMessage(resourcesRepository))
                            }
                        }, {}))
            }
            // The login result's additionalAction is passed on to the main screen unchanged.
            AuthType.LOGIN -> {
                connect(
                    authInteractor
                        .loginWithPassword(email, password.orEmpty(), offer.id.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { viewState.showProgress(true) }
                        .doOnEvent { _, _ -> viewState.showProgress(false) }
                        .subscribe({ result ->
                            when {
                                result.isSuccess() -> {
                                    goToMainScreen(result.additionalAction)
                                }
                                result.isError() -> {
                                    // An unconfirmed email arrives as an error result; instead of
                                    // showing a message, it sends the user to finish registration
                                    // with the NOT_CONFIRMED_LOGIN type.
                                    if (result.additionalString == UseCaseResult.STATUS_NEED_TO_CONFIRM_EMAIL) {
                                        goToFinishRegistrationScreen(
                                            RegisterType.NOT_CONFIRMED_LOGIN,
                                            email,
                                            password.orEmpty(),
                                            offer
                                        )
                                    } else {
                                        viewState.showMessage(result.getUserFriendlyMessage(resourcesRepository))
                                    }
                                }
                            }
                        }, {}))
            }
            AuthType.SEND_LOGIN_QUICKLINK -> {
                connect(
                    authInteractor
                        .requestLoginQuicklink(email, offer.id.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { viewState.showProgress(true) }
                        .doOnEvent { _, _ -> viewState.showProgress(false) }
                        .subscribe({ result ->
                            when {
                                // Success means the link request was accepted, so the user moves
                                // to the open-mail screen for this email. Unlike the registration
                                // and recovery branches, no cooldown is set.
                                result.isSuccess() -> {
                                    goToLoginOpenMailScreen(email)
                                }
                                result.isError() -> viewState.showMessage(result.getUserFriendlyMessage(resourcesRepository))
                            }
                        }, {}))
            }
            AuthType.RECOVER -> {
                // Проверка прошло ли время таймера
                val difference = settings.registrationEmailTimerEndTime - System.currentTimeMillis() / 1000
                // Worked example: an end time of 1,000,600 and a clock of 1,000,100 give 500,
                // inside 0..600, so no new mail is requested. An end time already past gives a
                // negative difference, and one more than 600 s ahead also goes to the request
                // branch.
                if (0 <= difference && difference <= timerDelay) {
                    // Таймер не закончился, нужно открыть страницу проверки почты(чтобы не отправлять запрос еще раз)
                    goToRecoveryOpenMailScreen(email, offer)
                } else {
                    // Таймер закончился, нужно сделать запрос на сервер
                    connect(
                        authInteractor.requestPasswordRestore(email, offer.id.toString())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe { viewState.showProgress(true) }
                            .doOnEvent { _, _ -> viewState.showProgress(false) }
                            .subscribe({ useCaseResult ->
                                when {
                                    // Only a successful send restarts the cooldown; an error
                                    // result leaves the stored end time unchanged.
                                    useCaseResult.isSuccess() -> {
                                        // Письмо отправилось, запустить таймер и перейти на новую страницу
                                        settings.registrationEmailTimerEndTime = System.currentTimeMillis() / 1000 + timerDelay
                                        goToRecoveryOpenMailScreen(email, offer)
                                    }
                                    useCaseResult.isError() -> viewState.showMessage(useCaseResult.getUserFriendlyMessage(resourcesRepository))
                                }
                            }, {}))
                }
            }
        }
    }


    /**
     * Supplied by the caller; it selects both the analytics event on first attach and the action
     * taken on an offer tap.
     */
    enum class AuthType {
        REGISTER_BY_EMAIL, REGISTER_BY_PIN, LOGIN, RECOVER, SEND_LOGIN_QUICKLINK
    }

    /**
     * replaceScreen swaps out this offer list, so back does not return to it; only the chosen
     * offer's id is forwarded.
     */
    private fun goToFinishRegistrationScreen(
        type: RegisterType,
        email: String,
        password: String,
        chosenOffer: OfferPresentationModel
    ) {
        router.replaceScreen(Screens.RegistrationFinish(type, email, password, chosenOffer.id))
    }

    /**
     * newRootScreen resets the navigation chain to the main screen, handing it the optional action
     * taken from the result.
     */
    private fun goToMainScreen(action: (() -> Unit)? = null) {
        router.newRootScreen(Screens.MainScreen(action))
    }

    /**
     * Receives the whole offer model, unlike the registration-finish route, which takes only its
     * id.
     */
    private fun goToRecoveryOpenMailScreen(email: String, offer: OfferPresentationModel) {
        router.replaceScreen(Screens.RecoveryOpenMail(email, offer))
    }

    private fun goToLoginOpenMailScreen(email: String) {
        router.replaceScreen(Screens.LoginOpenMail(email))
    }

    /**
     * Unlike the other exits, this uses navigateTo, keeping the offer list underneath so back
     * returns here; it is the only route that uses RegisterType.BY_CODE.
     */
    private fun goToEnterEmailScreen(offer: OfferPresentationModel, companyCode: String) {
        router.navigateTo(Screens.RegistrationEnterEmail(RegisterType.BY_CODE, offer, companyCode))
    }

}
