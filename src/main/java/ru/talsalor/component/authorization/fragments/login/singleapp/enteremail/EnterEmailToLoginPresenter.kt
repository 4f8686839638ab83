/*
 * Drives the email step of login. On first attach it sets up the screen, reports that the auth
 * screen was shown and disables the login button, and depending on its constructor flags it starts
 * a logout and shows notices. Each email edit clears the message and enables the button only when
 * the text passes validAsEmail. The next button repeats that check. A valid email goes to
 * authInteractor on the io scheduler, results are observed on the main thread, and a success
 * result navigates to the login-type screen with the email. Every subscription is passed to
 * connect.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.enteremail

import com.github.terrakok.cicerone.Router
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import moxy.InjectViewState
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.analytics.AnalyticsInteractorImpl
import ru.talsalor.extension.validAsEmail
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class EnterEmailToLoginPresenter(
    private val withPreLogout: Boolean,
    private val additionalAction: (() -> Unit)?,
    private val router: Router,
    private val authInteractor: AuthInteractor,
    val debugUtil: DebugUtil,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings
) : BasePresenter<EnterEmailToLoginView>(resourcesRepository, analyticsInteractor, settings) {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // isSingleapp is true only when the build type constant equals SAC; every other build type
        // passes false.
        viewState.initScreen(BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC)
        connect(analyticsInteractor.onAuthFirstScreenShown().subscribe())
        // The button starts disabled, so it stays off until onEmailChanged sees a valid address.
        viewState.setLoginButtonEnabled(false)

        if (withPreLogout) {
            // Both handlers are empty, so neither the logout result nor its error changes the
            // screen. The message below is shown at once, not after logout ends.
            connect(
                authInteractor.logout()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, {})
            )
            viewState.showMessage(resourcesRepository.getString(R.string.error_user_deauthorized))
        }
        // With withPreLogout true and a non-null additionalAction, two showMessage calls are made,
        // in this order.
        if (additionalAction != null) {
            viewState.showMessage(resourcesRepository.getString(R.string.error_cannot_open_item_without_login))
        }
    }

    /**
     * Enable state is recomputed from the whole current text on every edit, and clearing the
     * message removes any error left by an earlier attempt.
     */
    fun onEmailChanged(email: String) {
        viewState.showMessage(null)
        viewState.setLoginButtonEnabled(stringValidAsEmail(email))
    }

    fun onNextButtonClick(email: String) {
        validateEmail(email)
    }

    fun onRegisterButtonClick() {
        connect(analyticsInteractor.onRegistrationButtonTappedAtLoginScreen().subscribe())
        goToRegistrationChooseTypeScreen()
    }

    fun onBackPressed() {
        router.exit()
    }

    private fun validateEmail(email: String) {
        // The same validAsEmail check as onEmailChanged decides between the server request and a
        // local error.
        if (stringValidAsEmail(email)) {
            // doOnEvent hides progress on success and on error. A failed request removes the
            // progress indicator and shows the error text.
            connect(
                authInteractor.validateEmail(email, additionalAction)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { viewState.showProgress(true) }
                    .doOnEvent { _, _ -> viewState.showProgress(false) }
                    .subscribe(
                        { result ->
                            if (result.isSuccess()) {
                                goToLoginChooseTypeScreen(email)
                            } else {
                                // A non-success result shows its own user-friendly text and stays
                                // on this screen.
                                viewState.showMessage(result.getUserFriendlyMessage(resourcesRepository))
                            }
                        },
                        { error -> viewState.showMessage(error.localizedMessage ?: error.toString()) }
                    )
            )
        } else {
            // An invalid address never reaches authInteractor: the local error text is shown, and
            // the same text is sent to analytics with the local error code and the LOGIN type.
            viewState.showMessage(resourcesRepository.getString(R.string.error_email_is_wrong))
            connect(
                analyticsInteractor.onAuthError(
                    resourcesRepository.getInt(R.integer.local_error_code),
                    resourcesRepository.getString(R.string.error_email_is_wrong),
                    AnalyticsInteractorImpl.Companion.AnalyticErrorType.LOGIN
                ).subscribe()
            )
        }
    }

    private fun goToRegistrationChooseTypeScreen() {
        router.navigateTo(Screens.ChooseRegistrationType())
    }

    private fun goToLoginChooseTypeScreen(email: String) {
        router.navigateTo(Screens.ChooseLoginType(email))
    }

    /**
     * Single place for the email rule, so button enabling and validation cannot disagree.
     */
    private fun stringValidAsEmail(email: String) = email.validAsEmail()
}
