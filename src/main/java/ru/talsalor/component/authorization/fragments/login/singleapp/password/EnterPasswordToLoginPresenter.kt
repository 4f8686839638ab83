/*
 * Drives the password step of login for a fixed email: it checks the typed password locally, sends
 * it to AuthInteractor and moves to the next screen through the Cicerone Router based on the
 * result. The fragment feeds it field edits and clicks. onPasswordFieldChanged toggles the button,
 * and onNextButtonClick validates and calls loginUser, which runs the request off the main thread
 * and maps success or error flags to navigation or a shown message. Each Rx subscription,
 * including analytics events, is handed to connect.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.password

import com.github.terrakok.cicerone.Router
import com.google.common.base.CharMatcher
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import moxy.InjectViewState
import ru.talsalor.TalsalorApp
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.component.authorization.fragments.choosecompany.ChooseCompanyPresenter
import ru.talsalor.component.authorization.fragments.registration.RegisterType
import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.analytics.AnalyticsInteractorImpl
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class EnterPasswordToLoginPresenter(
        private val email: String,
        private val router: Router,
        private val authInteractor: AuthInteractor,
        resourcesRepository: ResourcesRepository,
        analyticsInteractor: AnalyticsInteractor,
        settings: Settings
) : BasePresenter<EnterPasswordToLoginView>(resourcesRepository, analyticsInteractor, settings) {

    /**
     * Disables the button at start because the password field begins empty, below the
     * six-character minimum. Later edits re-enable it through onPasswordFieldChanged.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initScreen()
        analyticsInteractor.onAuthEnterPasswordScreenShown().subscribe().apply { connect(this) }
        viewState.setLoginButtonState(false)
    }

    fun onForgetPasswordClick() {
        goToAuthorizationRecoveryEnterEmailScreen()
    }

    fun onRegisterButtonClick() {
        goToRegistrationChooseTypeScreen()
    }

    /**
     * Submits only a password of at least six characters, all ASCII. A non-ASCII one shows a
     * helper message and logs a local error to analytics. One that is ASCII but shorter than six
     * characters falls through both branches with no message.
     */
    fun onNextButtonClick(password: String) {
        if (validAsPassword(password)) {
            loginUser(email, password)
        } else {
            if (!passwordContainsValidSymbols(password)) {
                viewState.showMessage(TalsalorApp.instance.getString(R.string.enter_password_helper_text))
                analyticsInteractor.onAuthError(
                        resourcesRepository.getInt(R.integer.local_error_code),
                        resourcesRepository.getString(R.string.enter_password_helper_text),
                        AnalyticsInteractorImpl.Companion.AnalyticErrorType.LOGIN
                ).subscribe()
                        .apply { connect(this) }
            }
        }
    }

    /**
     * Clears any previous error on each edit and enables the button once the length reaches six,
     * so "abc12" keeps it disabled and "abc123" enables it. The character set is checked only on
     * submit.
     */
    fun onPasswordFieldChanged(password: String) {
        viewState.showMessage(null)
        viewState.setLoginButtonState(passwordHaveCorrectSize(password))
    }

    fun onBackPressed() {
        router.exit()
    }

    private fun loginUser(email: String, password: String) {
        // Subscribes on the IO scheduler and observes on the main thread, so view commands run on
        // the UI thread. Progress is shown on subscribe and hidden by doOnEvent on either success
        // or error.
        authInteractor.loginWithPassword(email, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    viewState.showProgress(true)
                }
                .doOnEvent { _, _ ->
                    viewState.showProgress(false)
                }
                .subscribe(
                        { result ->
                            when {
                                result.isSuccess() -> {
                                    // A success flagged "logged_in" opens the main screen. Any
                                    // other success lets the user pick a company from result.data,
                                    // using an empty list when it is null.
                                    if (result.additionalString == "logged_in") {
                                        goToMainScreen(result.additionalAction)
                                    } else {
                                        goToChooseCompanyScreen(result.data ?: emptyList(), email, password)
                                    }
                                }
                                result.isError() -> {
                                    if (result.additionalString == "need_to_confirm_email") {
                                        // For this error the offer_id extra is parsed as an
                                        // integer, so "42" leads to the confirm-email screen with
                                        // offer 42, while 911 and 914 show the message instead.
                                        val extra =
                                                result.additionalHashMap["offer_id"] as String?
                                        val offerId = extra?.toIntOrNull()

                                        if (offerId != null) {
                                            when (offerId) {
                                                // Rostelecom offers get the error message instead of email confirmation
                                                911,
                                                914 -> {
                                                    viewState.showMessage(result.getUserFriendlyMessage(resourcesRepository))
                                                }
                                                else -> {
                                                    goToConfirmEmailScreen(email, password, offerId)
                                                }
                                            }
                                        }
                                    } else {
                                        viewState.showMessage(result.getUserFriendlyMessage(resourcesRepository))
                                    }
                                }
                            }
                        },
                        { }
                )
                .apply { connect(this) }
    }

    private fun goToRegistrationChooseTypeScreen() {
        analyticsInteractor.onRegistrationButtonTappedAtLoginScreen().subscribe().apply { connect(this) }
        router.navigateTo(Screens.ChooseRegistrationType())
    }

    private fun goToAuthorizationRecoveryEnterEmailScreen() {
        analyticsInteractor.onForgotPasswordTapped().subscribe().apply { connect(this) }
        router.navigateTo(Screens.RecoveryEnterEmail(email))
    }

    private fun goToConfirmEmailScreen(email: String, password: String, offerId: Int) {
        router.navigateTo(Screens.RegistrationFinish(
                registerType = RegisterType.NOT_CONFIRMED_LOGIN,
                email = email,
                password = password,
                offerId = offerId
        ))
    }

    private fun goToChooseCompanyScreen(offers: List<OfferPresentationModel>, email: String, password: String) {
        router.navigateTo(Screens.ChooseCompany(offers, ChooseCompanyPresenter.AuthType.LOGIN, email, password))
    }

    /**
     * newRootScreen replaces the whole back stack, so pressing back on the main screen does not
     * return to login.
     */
    private fun goToMainScreen(additionalAction: (() -> Unit)? = null) {
        router.newRootScreen(Screens.MainScreen(additionalAction))
    }

    private fun passwordHaveCorrectSize(password: String): Boolean {
        return !(password.length < 6)
    }

    /**
     * CharMatcher.ascii accepts only code points 0 to 127, so a password with Cyrillic letters
     * fails while an empty string passes.
     */
    private fun passwordContainsValidSymbols(password: String): Boolean {
        return CharMatcher.ascii().matchesAllOf(password)
    }

    private fun validAsPassword(password: String): Boolean {
        return passwordHaveCorrectSize(password) && passwordContainsValidSymbols(password)
    }

}
