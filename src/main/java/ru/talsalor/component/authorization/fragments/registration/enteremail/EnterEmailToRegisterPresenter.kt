/*
 * Runs a two-step registration screen where the user enters an email, then a password, on the same
 * view, and screenState records which step is shown. Field edits clear errors and gate the
 * register button. onRegisterButtonClick either moves from the email step to the password step or
 * checks the password and calls registerUser. registerUser sends the request through
 * AuthInteractor with arguments chosen by registerType and build type. It then opens the main,
 * finish-registration or company-choice screen, or returns to the email step with an error.
 * Analytics events are sent on step changes and on local validation failures, and back presses
 * step back before leaving the screen.
 */
package ru.talsalor.component.authorization.fragments.registration.enteremail

import com.github.terrakok.cicerone.Router
import com.google.common.base.CharMatcher

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import moxy.InjectViewState

import ru.talsalor.TalsalorApp
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.component.authorization.fragments.choosecompany.ChooseCompanyPresenter
import ru.talsalor.component.authorization.fragments.help.HelpPresenter
import ru.talsalor.component.authorization.fragments.registration.RegisterType
import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.analytics.AnalyticsInteractorImpl
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails
import ru.talsalor.extension.validAsEmail
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class EnterEmailToRegisterPresenter(
        private val router: Router,
        private val authInteractor: AuthInteractor,
        private val registerType: RegisterType,
        private val offerModel: OfferPresentationModel?,
        private val companyCode: String?,
        private val singleCorporateOfferDetails: SingleCorporateOfferDetails,
        resourcesRepository: ResourcesRepository,
        analyticsInteractor: AnalyticsInteractor,
        settings: Settings
) : BasePresenter<EnterEmailToRegisterView>(
        resourcesRepository,
        analyticsInteractor,
        settings
) {
    companion object {
        /**
         * EMAIL is the starting step, and PASSWORD is reached only after the email passes
         * validAsEmail.
         */
        enum class ScreenState {
            EMAIL,
            PASSWORD
        }
    }

    /**
     * Falls back to a fixed prefix when there is no offer model or its offerPrefix is null.
     */
    private val offerPrefix = offerModel?.offerPrefix ?: "alpinapublisher"

    /**
     * Computed once at construction. RETAIL builds use the b2c text as is. Every other build type
     * uses the b2b text with each "offer_prefix" placeholder replaced, so a prefix of "acme" turns
     * "offer_prefix" into "acme".
     */
    private val licenseText = if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL) {
        resourcesRepository.getString(R.string.registration_license_text_b2c)
    } else {
        resourcesRepository.getString(R.string.registration_license_text_b2b).replace("offer_prefix", offerPrefix)
    }

    /**
     * Changed by onRegisterButtonClick, onBackPressed and the registration result handlers. It
     * decides what the register button and back press do.
     */
    private var screenState = ScreenState.EMAIL

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.initScreen()
        // The button stays disabled until onEmailFieldChanged sees a valid email.
        viewState.setRegisterButtonState(false)
        viewState.showOfferViewGroup(offerModel = offerModel)

        // Logs the email-step event for the first attach. Later returns to this step log it
        // through setEnterEmailScreenState.
        logEmailEnterEvent()
    }

    fun onEmailFieldChanged(email: String) {
        // Each edit clears any earlier email error, and the button is re-enabled only while the
        // current text validates.
        viewState.showEmailFieldError(null)
        viewState.setRegisterButtonState(enable = validAsEmail(email))
    }

    fun onPasswordFieldChanged(password: String) {
        // Only clears the error. Password validity is checked on the button click, not while
        // typing.
        viewState.showPasswordFieldError(null)
    }

    fun onCannotRegisterTextClick() {
        router.navigateTo(
                Screens.Help(
                        HelpPresenter.HelpType.CANNOT_REGISTER_NO_ACCOUNTS_AVAILABLE
                )
        )
    }

    /**
     * logEvent is false after a successful registration, because the user is navigating away
     * rather than seeing the email step again.
     */
    private fun setEnterEmailScreenState(logEvent: Boolean = true) {
        viewState.setEnterEmailScreenState()
        if (logEvent) {
            logEmailEnterEvent()
        }
    }

    private fun logEmailEnterEvent() {
        // Only BY_EMAIL and BY_CODE have events; any other register type logs nothing.
        when (registerType) {
            RegisterType.BY_EMAIL -> {
                analyticsInteractor.onRegistrationByEmailEnterEmailScreenShown()
                        .subscribe()
                        .connect()
            }
            RegisterType.BY_CODE -> {
                analyticsInteractor.onRegistrationByCodeEnterEmailScreenShown()
                        .subscribe()
                        .connect()
            }
            else -> {
            }
        }
    }

    private fun setEnterPasswordScreenState(licenseText: String) {
        // The license text is passed each time the password step is shown, and the analytics event
        // depends on registerType like the email-step event.
        viewState.setEnterPasswordScreenState(licenseText)
        when (registerType) {
            RegisterType.BY_EMAIL -> {
                analyticsInteractor.onRegistrationByEmailEnterPasswordScreenShown()
                        .subscribe()
                        .connect()
            }
            RegisterType.BY_CODE -> {
                analyticsInteractor.onRegistrationByCodeEnterPasswordScreenShown()
                        .subscribe()
                        .connect()
            }
            else -> {
            }
        }
    }

    fun onRegisterButtonClick(email: String, password: String) {
        // The same button serves both steps, so the branch depends on screenState, not on which
        // fields are filled.
        when (screenState) {
            ScreenState.EMAIL -> {
                if (validAsEmail(email)) {
                    // The state changes before the view is switched, so a back press after this
                    // returns to the email step.
                    screenState = ScreenState.PASSWORD
                    setEnterPasswordScreenState(licenseText = licenseText)
                } else if (!validAsEmail(email)) {
                    viewState.showEmailFieldError(TalsalorApp.getInstance().getString(R.string.error_email_is_wrong))
                    // Local validation failures are reported with the local error code and the
                    // same message shown to the user.
                    analyticsInteractor.onAuthError(
                            errorCode = resourcesRepository.getInt(R.integer.local_error_code),
                            errorMessage = resourcesRepository.getString(R.string.error_email_is_wrong),
                            type = AnalyticsInteractorImpl.Companion.AnalyticErrorType.REGISTRATION
                    )
                            .subscribe()
                            .connect()
                }
            }
            ScreenState.PASSWORD -> {
                // The tap is logged before validation, so it is recorded for invalid passwords
                // too.
                analyticsInteractor.onRegistrationButtonTappedAtRegistrationScreen()
                        .subscribe()
                        .connect()

                if (validAsPassword(password)) {
                    registerUser(
                            email,
                            password
                    )
                } else if (!passwordContainsValidSymbols(password) || !passwordHaveCorrectSize(password)) {
                    viewState.showPasswordFieldError(TalsalorApp.getInstance().getString(R.string.enter_password_helper_text))
                    analyticsInteractor.onAuthError(
                            errorCode = resourcesRepository.getInt(R.integer.local_error_code),
                            errorMessage = resourcesRepository.getString(R.string.enter_password_helper_text),
                            type = AnalyticsInteractorImpl.Companion.AnalyticErrorType.REGISTRATION
                    )
                            .subscribe()
                            .connect()
                }
            }
        }
    }

    private fun registerUser(
            email: String,
            password: String
    ) {
        // SAC builds take the id of the offer passed in, which may be null. Other builds use the
        // single corporate offer's id.
        val offerId = if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC) {
            offerModel?.id
        } else {
            singleCorporateOfferDetails.offerId
        }

        // BY_EMAIL sends only the credentials. BY_CODE also sends the offer id as a string,
        // companyCode as the pin, and the offer's confirmation flag and model. Other register
        // types send nothing.
        when (registerType) {
            RegisterType.BY_EMAIL -> {
                authInteractor.registerUser(
                        email = email,
                        password = password
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { viewState.showProgress(true) }
                        .doOnEvent { _, _ -> viewState.showProgress(false) }
                        .subscribe({ result ->
                            when {
                                // A successful result is routed by additionalString, with the two
                                // known values and a fallback for anything else.
                                result.isSuccess() -> {
                                    if (result.additionalString == "registered_and_logged_in") {
                                        goToMainScreen(additionalAction = result.additionalAction)
                                    } else if (result.additionalString == "registered_need_confirm") {
                                        screenState = ScreenState.EMAIL
                                        setEnterEmailScreenState(logEvent = false)
                                        goToFinishRegistrationScreen(
                                                email = email,
                                                password = password,
                                                offerId = result.data?.firstOrNull()?.id ?: offerId ?: -1
                                        )
                                    } else {
                                        screenState = ScreenState.EMAIL
                                        setEnterEmailScreenState(logEvent = false)
                                        goToChooseCompanyScreen(
                                                offers = result.data ?: emptyList(),
                                                email = email,
                                                password = password
                                        )
                                    }
                                }
                                // A server-side error returns the user to the email step, logging
                                // that step again, and shows the friendly message under the email
                                // field.
                                result.isError() -> {
                                    if (screenState == ScreenState.PASSWORD) {
                                        screenState = ScreenState.EMAIL
                                        setEnterEmailScreenState()
                                    }
                                    viewState.showEmailFieldError(
                                            result.getUserFriendlyMessage(
                                                    resourcesRepository
                                            )
                                    )
                                }
                            }
                        }, {
                            // Only stream errors reach here; they are printed and shown under the
                            // password field. The screen stays on the password step, and doOnEvent
                            // has already hidden the progress.
                            DebugUtil.printStackTrace(it, object {})
                            viewState.showPasswordFieldError(it.localizedMessage)
                        })
                        .connect()
            }
            RegisterType.BY_CODE -> {
                authInteractor.registerUser(
                        email = email,
                        password = password,
                        offerId = offerId?.toString(),
                        pin = companyCode,
                        needConfirm = offerModel?.needRegistrationConfirmation,
                        offerModel = offerModel
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { viewState.showProgress(true) }
                        .doOnEvent { _, _ -> viewState.showProgress(false) }
                        .subscribe({ result ->
                            when {
                                result.isSuccess() -> {
                                    // Unlike the BY_EMAIL branch, a success value other than these
                                    // two leads to no navigation, and the screen stays on the
                                    // password step.
                                    if (result.additionalString == "registered_and_logged_in") {
                                        goToMainScreen(additionalAction = result.additionalAction)
                                    } else if (result.additionalString == "registered_need_confirm") {
                                        screenState = ScreenState.EMAIL
                                        setEnterEmailScreenState(logEvent = false)
                                        goToFinishRegistrationScreen(
                                                email = email,
                                                password = password,
                                                offerId = result.data?.firstOrNull()?.id ?: offerId ?: -1
                                        )
                                    }
                                }
                                // Handled as in the BY_EMAIL branch: step back to email if needed,
                                // then show the message under the email field.
                                result.isError() -> {
                                    if (screenState == ScreenState.PASSWORD) {
                                        screenState = ScreenState.EMAIL
                                        setEnterEmailScreenState()
                                    }
                                    viewState.showEmailFieldError(
                                            result.getUserFriendlyMessage(
                                                    resourcesRepository
                                            )
                                    )
                                }
                            }
                        }, {
                            // Same stream-error handling as the BY_EMAIL branch.
                            DebugUtil.printStackTrace(it, object {})
                            viewState.showPasswordFieldError(it.localizedMessage)
                        })
                        .connect()
            }
            else -> {
            }
        }
    }

    fun onBackPressed() {
        // Back steps from password to email first. Only on the email step does it leave the
        // screen.
        when (screenState) {
            ScreenState.EMAIL -> {
                router.exit()
            }
            ScreenState.PASSWORD -> {
                screenState = ScreenState.EMAIL
                setEnterEmailScreenState()
            }
        }
    }

    private fun goToMainScreen(additionalAction: ((() -> Unit)?) = null) {
        // newRootScreen replaces the navigation stack, so back from the main screen cannot return
        // to registration. additionalAction is passed through unchanged.
        router.newRootScreen(Screens.MainScreen(additionalAction = additionalAction))
    }

    private fun goToChooseCompanyScreen(
            offers: List<OfferPresentationModel>,
            email: String,
            password: String
    ) {
        // navigateTo pushes the screen, so back returns here. The entered credentials go along so
        // the next screen can finish registration.
        router.navigateTo(
                Screens.ChooseCompany(
                        offers = offers,
                        authType = ChooseCompanyPresenter.AuthType.REGISTER_BY_EMAIL,
                        email = email,
                        password = password
                )
        )
    }

    private fun goToFinishRegistrationScreen(
            email: String,
            password: String,
            offerId: Int
    ) {
        // registerType is passed through so the finish screen knows which flow produced this
        // registration.
        router.navigateTo(
                Screens.RegistrationFinish(
                        registerType = registerType,
                        email = email,
                        password = password,
                        offerId = offerId
                )
        )
    }

    private fun credentialsAreValid(
            email: String,
            password: String
    ): Boolean {
        // True only when both the email and the password checks pass.
        return validAsEmail(email) && validAsPassword(password)
    }

    private fun validAsEmail(email: String): Boolean {
        return email.validAsEmail()
    }

    private fun validAsPassword(password: String): Boolean {
        // Both rules must hold. The size check is first and the character check second.
        return passwordHaveCorrectSize(password) && passwordContainsValidSymbols(password)
    }

    private fun passwordHaveCorrectSize(password: String): Boolean {
        // The range is inclusive: 5 characters fail, 6 and 24 pass, and 25 fail.
        return password.length in 6..24
    }

    private fun passwordContainsValidSymbols(password: String): Boolean {
        // Guava's ascii matcher accepts only characters up to U+007F, so letters outside ASCII are
        // rejected. An empty string matches vacuously, but the size check already rejects it.
        return CharMatcher.ascii().matchesAllOf(password)
    }
}
