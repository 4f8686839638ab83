/*
 * Drives the register-by-company-code screen. It checks the typed code, looks up offers for it and
 * sends the user onward. Each text change toggles the next button. A next tap checks the length
 * again, then calls the auth interactor off the main thread and handles the answer on it. One
 * offer leads to the email step and several to company choice. No offers, or an error, lead to a
 * message and an analytics error event. All screen updates go through viewState, so whether a view
 * attached later still gets them depends on each command's strategy.
 */
package ru.talsalor.component.authorization.fragments.registration.entercode

import com.github.terrakok.cicerone.Router

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import moxy.InjectViewState

import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.component.authorization.fragments.choosecompany.ChooseCompanyPresenter
import ru.talsalor.component.authorization.fragments.help.HelpPresenter
import ru.talsalor.component.authorization.fragments.registration.RegisterType
import ru.talsalor.data.model.domain.UseCaseResult
import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.analytics.AnalyticsInteractorImpl
import ru.talsalor.presentation.global.BasePresenter

/**
 * The annotation lets Moxy build the view state through the matching ViewStateProvider. Router and
 * authInteractor are kept here, while the other three dependencies go to BasePresenter, which
 * supplies the resourcesRepository and analyticsInteractor used below.
 */
@InjectViewState
class EnterCodePresenter(
    private val router: Router,
    private val authInteractor: AuthInteractor,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings,
) : BasePresenter<EnterCodeView>(
    resourcesRepository,
    analyticsInteractor,
    settings
) {

    /**
     * Runs once per presenter, not on each re-attach, so the screen-shown event is sent once and
     * the button starts disabled until a valid code is typed.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initScreen()
        analyticsInteractor.onRegistrationByCodeEnterCodeScreenShown().subscribe().connect()
        viewState.setEnterCompanyCodeButtonEnabled(false)
    }

    /**
     * Each edit clears any earlier message and re-evaluates the button; for example "123" gives
     * false and "1234" gives true.
     */
    fun onPromoCodeChanged(promoCode: String) {
        viewState.showMessage(null)
        viewState.setEnterCompanyCodeButtonEnabled(stringValidAsPromoCode(promoCode))
    }

    /**
     * Validity is checked again in checkCompanyCode, so a click with a short code shows the
     * incorrect-pin message instead of making a request.
     */
    fun onNextButtonClick(promoCode: String) {
        checkCompanyCode(promoCode)
    }

    fun onGoToLoginTextClick() {
        router.navigateTo(Screens.Login())
    }

    fun onCannotRegisterTextClick() {
        router.navigateTo(Screens.Help(HelpPresenter.HelpType.CANNOT_REGISTER_WRONG_CODE))
    }

    fun onBackPressed() {
        router.exit()
    }

    private fun checkCompanyCode(promoCode: String) {
        if (stringValidAsPromoCode(promoCode)) {
            // The request runs on the io scheduler and is observed on the main thread, so the
            // viewState calls below run there. Progress shows on subscribe, and doOnEvent hides it
            // on either success or error. A thrown stream error, such as a failed request, ends in
            // onIncorrectPin rather than onErrorResult.
            authInteractor.getOffersForPin(promoCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { viewState.showProgress(true) }
                .doOnEvent { _, _ -> viewState.showProgress(false) }
                .subscribe({ result ->
                    when {
                        // A successful result is split by offer count; an empty list goes through
                        // onErrorResult like a failure, so the user sees the incorrect-pin text
                        // with the local error code.
                        result.isSuccess() -> {
                            val offers = result.data!!
                            when {
                                offers.isEmpty() -> onErrorResult(result)
                                // Exactly one offer skips company choice and goes straight to the
                                // email step with that offer and the typed code.
                                offers.size == 1 -> {
                                    val offer = offers.first()
                                    goToEnterEmailScreen(offer, promoCode)
                                }
                                // Several offers, say three, open the company picker with all of
                                // them and REGISTER_BY_PIN as the auth type.
                                offers.size > 1 -> {
                                    goToChooseCompanyScreen(offers, promoCode)
                                }
                            }
                        }
                        // An error result supplies the server code and a user-facing message, both
                        // read in onErrorResult.
                        result.isError() -> {
                            onErrorResult(result)
                        }
                    }
                }) { _ -> onIncorrectPin() }.connect()
        } else {
            // Codes shorter than four characters never reach the server.
            onIncorrectPin()
        }
    }

    /**
     * Shows the incorrect-pin text and reports it with the local error code; unlike onErrorResult
     * it leaves the subtext unchanged.
     */
    private fun onIncorrectPin() {
        viewState.showMessage(resourcesRepository.getString(R.string.registration_code_error_incorrect_pin))
        analyticsInteractor.onAuthError(
            resourcesRepository.getInt(R.integer.local_error_code),
            resourcesRepository.getString(R.string.registration_code_error_incorrect_pin),
            AnalyticsInteractorImpl.Companion.AnalyticErrorType.REGISTRATION
        ).subscribe().connect()
    }

    private fun onErrorResult(result: UseCaseResult<OfferPresentationModel>) {
        // A successful but empty result has no server code, so the local code is used; for an
        // error the server code is used when present, else the same local fallback.
        val serverCode = if (result.isSuccess()) resourcesRepository.getInt(R.integer.local_error_code) else result.serverErrorCode ?: resourcesRepository.getInt(R.integer.local_error_code)
        // For an error result the message may be null; the view then gets null while analytics
        // receives an empty string.
        val message = if (result.isSuccess()) resourcesRepository.getString(R.string.registration_code_error_incorrect_pin) else result.getUserFriendlyMessage(resourcesRepository)
        viewState.showMessage(message)
        // Only reached after a server lookup, so a too-short code never switches the subtext.
        viewState.switchSubtextToCannotRegister()
        analyticsInteractor.onAuthError(
            serverCode,
            message ?: "",
            AnalyticsInteractorImpl.Companion.AnalyticErrorType.REGISTRATION
        ).subscribe().connect()
    }

    private fun goToEnterEmailScreen(offerModel: OfferPresentationModel, companyCode: String) {
        router.navigateTo(Screens.RegistrationEnterEmail(
            registerType = RegisterType.BY_CODE,
            offerModel = offerModel,
            companyCode = companyCode
        ))
    }

    private fun goToChooseCompanyScreen(offers: List<OfferPresentationModel>, companyCode: String) {
        router.navigateTo(Screens.ChooseCompany(offers = offers, authType = ChooseCompanyPresenter.AuthType.REGISTER_BY_PIN, companyCode = companyCode))
    }

    /**
     * Only length is checked: any four or more characters count, so "ab12" passes and "ab1" fails.
     */
    private fun stringValidAsPromoCode(promoCode: String) = promoCode.length >= 4


}
