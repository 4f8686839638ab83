/*
 * Drives the password-recovery screen where the user types an email. The recovery button is
 * enabled only for a valid address, and the restore request runs on the io scheduler. On success
 * marked "restored" this screen is replaced by the open-mail screen; any other success goes to
 * company choice with the returned offers; an error result shows its message. All screen updates
 * go through Moxy's viewState, so they follow each command's strategy.
 */
package ru.talsalor.component.authorization.fragments.recovery.enteremail

import com.github.terrakok.cicerone.Router

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import moxy.InjectViewState

import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.component.authorization.fragments.choosecompany.ChooseCompanyPresenter
import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.analytics.AnalyticsInteractorImpl
import ru.talsalor.extension.validAsEmail
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class EnterEmailToRecoverPresenter(
    private val email: String,
    private val router: Router,
    private val authInteractor: AuthInteractor,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings
) : BasePresenter<EnterEmailToRecoverView>(resourcesRepository, analyticsInteractor, settings) {

    /**
     * Moxy calls this once, for the first attached view. The button is disabled before the field
     * is filled, so the screen starts locked until onEmailChanged receives a valid address.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        connect(
            analyticsInteractor
                .onPasswordRecoveryUserEmailScreenShown().subscribe()
        )

        viewState.setRecoveryButtonEnabled(false)
        viewState.initScreen(email)
    }

    fun onEnterEmailButtonClick(email: String) {
        // The tap is logged before validation, so invalid attempts are counted too.
        connect(analyticsInteractor.onResetPasswordTapped().subscribe())
        if (stringValidAsEmail(email)) {
            recoverPasswordByEmail(email)
        } else {
            // Invalid input is both shown to the user and logged as a password-recovery auth error
            // with the local error code.
            viewState.showMessage(resourcesRepository.getString(R.string.error_email_is_wrong))
            connect(
                analyticsInteractor.onAuthError(
                    resourcesRepository.getInt(R.integer.local_error_code),
                    resourcesRepository.getString(R.string.error_email_is_wrong),
                    AnalyticsInteractorImpl.Companion.AnalyticErrorType.PASSWORD_RECOVERY
                ).subscribe()
            )
        }
    }

    fun onEmailChanged(email: String) {
        // Passing null clears any earlier message as soon as the text changes.
        viewState.showMessage(null)
        viewState.setRecoveryButtonEnabled(stringValidAsEmail(email))
    }

    fun onBackPressed() {
        router.exit()
    }

    private fun recoverPasswordByEmail(email: String) {
        // doOnEvent fires on success and on error alike, so the spinner shown on subscribe is
        // always hidden again.
        connect(
            authInteractor.requestPasswordRestore(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { viewState.showProgress(true) }
                .doOnEvent { _, _ -> viewState.showProgress(false) }
                .subscribe({
                    // A result that is neither success nor error changes nothing on screen. A
                    // success without the "restored" marker and with null data opens company
                    // choice with an empty list.
                    if (it.isSuccess()) {
                        if (it.additionalString == "restored") {
                            connect(
                                analyticsInteractor.onChangePasswordSuccess().subscribe()
                            )
                            goToOpenMailScreen(email)
                        } else
                            goToChooseCompanyScreen(it.data ?: emptyList(), email)
                    } else if (it.isError()) {
                        viewState.showMessage(it.getUserFriendlyMessage(resourcesRepository))
                    }
                }, {
                    // errors are ignored
                }
                )
        )
    }

    private fun goToOpenMailScreen(email: String) {
        // replaceScreen takes this screen off the back stack, so back from the mail screen skips
        // it.
        router.replaceScreen(Screens.RecoveryOpenMail(email))
    }

    private fun goToChooseCompanyScreen(offers: List<OfferPresentationModel>, email: String) {
        // navigateTo pushes the new screen, so back returns to this one.
        router.navigateTo(
            Screens.ChooseCompany(
                offers,
                ChooseCompanyPresenter.AuthType.RECOVER,
                email, ""
            )
        )
    }

    private fun stringValidAsEmail(email: String): Boolean {
        return email.validAsEmail()
    }
}
