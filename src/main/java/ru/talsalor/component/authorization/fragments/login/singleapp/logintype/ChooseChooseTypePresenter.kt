/*
 * Drives the screen where a user who has already entered an email picks how to log in: with a
 * password or with a login link sent to that email. The fragment forwards button and back presses
 * here. Choosing a password navigates at once. Choosing a link calls the auth interactor off the
 * main thread and, depending on the reply, opens the mail screen, opens the company chooser or
 * shows an error message.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.logintype

import com.github.terrakok.cicerone.Router
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import moxy.InjectViewState
import ru.talsalor.Screens
import ru.talsalor.component.authorization.fragments.choosecompany.ChooseCompanyPresenter
import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class ChooseChooseTypePresenter(
        private val email: String,
        private val router: Router,
        private val authInteractor: AuthInteractor,
        resourcesRepository: ResourcesRepository,
        analyticsInteractor: AnalyticsInteractor,
        settings: Settings
) : BasePresenter<ChooseLoginTypeView>(resourcesRepository, analyticsInteractor, settings) {

    /**
     * Moxy calls onFirstViewAttach once per presenter, so setting up the screen and sending the
     * "shown" analytics event do not repeat when the fragment is recreated and re-attached.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.initScreen()
        analyticsInteractor.onAuthSelectLoginMethodScreenShown()
                .subscribe()
                .connect()
    }

    fun onChoosePasswordButtonClick() {
        goToLoginEnterPasswordScreen()
    }

    fun onChooseSendLinkButtonClick() {
        requestLoginQuicklink()
    }

    /**
     * The toolbar arrow and the system back key both end here, so leaving this screen is handled
     * in one place.
     */
    fun onBackPressed() {
        router.exit()
    }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread. The
     * progress indicator is turned on at subscription and turned off when the reply arrives,
     * whether it succeeded or failed. A reply that is neither a success nor an error changes
     * nothing but the progress indicator.
     */
    private fun requestLoginQuicklink() {
        authInteractor.requestLoginQuicklink(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { viewState.showProgress(true) }
                .doOnEvent { _, _ -> viewState.showProgress(false) }
                .subscribe({ response ->
                    when {
                        response.isSuccess() -> {
                            // Only this exact marker string leads to the mail screen; any other
                            // successful reply is taken as a list of offers to choose from.
                            if (response.additionalString == "request_sended") {
                                // Ссылка для входа отправлена на почту
                                goToLoginOpenMailScreen()
                            } else {
                                // A null data list becomes an empty list, so the company chooser
                                // still opens instead of crashing.
                                goToChooseCompanyScreen(response.data ?: emptyList(), email)
                            }
                        }
                        // The error text is built through resourcesRepository, so it comes from
                        // app resources rather than raw server data.
                        response.isError() -> viewState.showMessage(response.getUserFriendlyMessage(resourcesRepository))
                    }
                }, {})
                .connect()
    }

    /**
     * Passes the quick-link auth type so the company screen knows which login flow produced these
     * offers.
     */
    private fun goToChooseCompanyScreen(offers: List<OfferPresentationModel>, email: String) {
        router.navigateTo(
                Screens.ChooseCompany(
                        offers = offers,
                        authType = ChooseCompanyPresenter.AuthType.SEND_LOGIN_QUICKLINK,
                        email = email
                )
        )
    }

    private fun goToLoginEnterPasswordScreen() {
        router.navigateTo(Screens.LoginEnterPassword(email))
    }

    private fun goToLoginOpenMailScreen() {
        router.navigateTo(Screens.LoginOpenMail(email))
    }
}
