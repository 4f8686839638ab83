/*
 * Drives the new-password screen for two flows: recovering a password with a token, and changing a
 * password. On first attach it shows the hint. As the user types it clears that field's error. On
 * the button click it checks both fields locally and, only if they pass, calls the auth
 * interactor. Requests run on an IO thread and report back on the main thread, where they toggle
 * progress. On success they show a message and leave through the router; on a reported error they
 * put the server's message under the new-password field.
 */
package ru.talsalor.component.authorization.fragments.recovery.enterpasswords

import com.github.terrakok.cicerone.Router
import com.google.common.base.CharMatcher

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import moxy.InjectViewState

import ru.talsalor.R
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.analytics.AnalyticsInteractorImpl
import ru.talsalor.presentation.global.BasePresenter

/**
 * requireOldPassword is sent to the view through initScreen and also steers the request choice.
 * passwordRecoveryToken selects the restore route only when it is non-empty.
 */
@InjectViewState
class ChangePasswordPresenter(
    private val requireOldPassword: Boolean,
    private val passwordRecoveryToken: String,
    private val router: Router,
    private val authInteractor: AuthInteractor,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings
) : BasePresenter<ChangePasswordView>(
    resourcesRepository, analyticsInteractor, settings
) {
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The same helper string is reused later as the new-password error text, so the hint and
        // the error read alike.
        val enterPasswordHintText = resourcesRepository.getString(R.string.enter_password_helper_text)
        viewState.initScreen(requireOldPassword, enterPasswordHintText)
        //analytics
        analyticsInteractor.onPasswordRecoveryNewPasswordScreenShown()
            .subscribe()
            .connect()
    }

    /**
     * Passing null clears only this field's error; the typed text is not checked until the button
     * is clicked.
     */
    fun onNewPasswordFieldChanged(text: String) {
        viewState.showNewPasswordFieldError(null)
    }

    fun onConfirmPasswordFieldChanged(text: String) {
        viewState.showConfirmPasswordFieldError(null)
    }

    fun onChangePasswordButtonClick(newPassword: String, confirmPassword: String) {
        // Example: "secret1" with "secret1" passes, because it is 7 chars, all ASCII and equal, so
        // a request is sent.
        if (allFieldsAreValid(newPassword, confirmPassword)) {
            // The token route is taken only when a token is present and no old password is
            // required. An empty token, or requireOldPassword true, falls through to
            // changePassword.
            if (passwordRecoveryToken.isNotEmpty() && !requireOldPassword) {
                confirmPasswordRestore(newPassword)
            } else {
                changePassword(newPassword)
            }
        } else {
            // Each field is reported on its own, so one click can show both errors and log two
            // onAuthError events. Example: "пароль12" with "x" is 8 chars but not ASCII, which
            // gives both errors.
            if (
                !newPasswordFieldIsValid(newPassword)
                && (!newPasswordHaveCorrectSize(newPassword) || !newPasswordContainsValidSymbols(newPassword))
            ) {
                viewState.showNewPasswordFieldError(resourcesRepository.getString(R.string.enter_password_helper_text))
                analyticsInteractor.onAuthError(
                    resourcesRepository.getInt(R.integer.local_error_code),
                    resourcesRepository.getString(R.string.enter_password_helper_text),
                    AnalyticsInteractorImpl.Companion.AnalyticErrorType.PASSWORD_RECOVERY
                ).subscribe().connect()
            }
            // The mismatch error depends only on equality, so it shows even when the new password
            // already failed its own check, e.g. "abc" with "abd".
            if (!confirmPasswordFieldIsValid(newPassword, confirmPassword) && !confirmPasswordEqualsNewPassword(
                    newPassword,
                    confirmPassword
                )
            ) {
                viewState.showConfirmPasswordFieldError(resourcesRepository.getString(R.string.error_password_mismatch))
                analyticsInteractor.onAuthError(
                    resourcesRepository.getInt(R.integer.local_error_code),
                    resourcesRepository.getString(R.string.error_password_mismatch),
                    AnalyticsInteractorImpl.Companion.AnalyticErrorType.PASSWORD_RECOVERY
                ).subscribe().connect()
            }
        }
    }

    fun onBackPressed() {
        router.exit()
    }

    /**
     * Progress turns on at subscribe and off on success or error through doOnEvent. The error
     * consumer does nothing else, so a failed stream only hides progress. A result that is neither
     * success nor error leaves the screen as it is.
     */
    private fun confirmPasswordRestore(newPassword: String) {
        authInteractor.confirmPasswordRestore(passwordRecoveryToken, newPassword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.showProgress(true) }
            .doOnEvent { _, _ -> viewState.showProgress(false) }
            .subscribe(
                { useCaseResult ->
                    if (useCaseResult.isSuccess()) {
                        viewState.showMessage(
                            resourcesRepository.getString(R.string.reset_password_13_password_successfully_changed_message)
                        )
                        router.exit()
                    } else if (useCaseResult.isError()) {
                        viewState.showNewPasswordFieldError(
                            useCaseResult.getUserFriendlyMessage(
                                resourcesRepository
                            )
                        )
                    }
                },
                { /*NOP*/ })
            .connect()
    }

    /**
     * Same flow as confirmPasswordRestore but without the token and with a different success
     * message; only the new password is sent.
     */
    private fun changePassword(newPassword: String) {
        authInteractor.changePassword(newPassword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.showProgress(true) }
            .doOnEvent { _, _ -> viewState.showProgress(false) }
            .subscribe(
                { useCaseResult ->
                    if (useCaseResult.isSuccess()) {
                        viewState.showMessage(
                            resourcesRepository.getString(R.string.profile_password_4_change_password_success_message)
                        )
                        router.exit()
                    } else if (useCaseResult.isError()) {
                        viewState.showNewPasswordFieldError(
                            useCaseResult.getUserFriendlyMessage(
                                resourcesRepository
                            )
                        )
                    }
                },
                { /*NOP*/ })
            .connect()
    }

    private fun allFieldsAreValid(newPassword: String, confirmPassword: String): Boolean =
        newPasswordFieldIsValid(newPassword)
                && confirmPasswordFieldIsValid(newPassword, confirmPassword)


    private fun newPasswordFieldIsValid(newPassword: String): Boolean =
        newPasswordHaveCorrectSize(newPassword)
                && newPasswordContainsValidSymbols(newPassword)

    /**
     * Counts UTF-16 chars with both bounds inclusive: 6 and 24 pass, 5 and 25 fail.
     */
    private fun newPasswordHaveCorrectSize(password: String): Boolean =
        password.length in 6..24

    /**
     * Guava's ascii matcher accepts only chars 0 to 127, so any Cyrillic letter fails. An empty
     * string matches vacuously, but the length check rejects it.
     */
    private fun newPasswordContainsValidSymbols(newPassword: String): Boolean =
        CharMatcher.ascii().matchesAllOf(newPassword)

    private fun confirmPasswordFieldIsValid(
        newPassword: String, confirmPassword: String
    ): Boolean = confirmPasswordEqualsNewPassword(newPassword, confirmPassword)

    /**
     * Plain case-sensitive string equality: "Abc123" and "abc123" count as a mismatch.
     */
    private fun confirmPasswordEqualsNewPassword(newPassword: String, confirmPassword: String): Boolean =
        newPassword == confirmPassword

}
