/*
 * Presents the bank sign-in step: it builds the authorization address, can log the user out when
 * the view first attaches, and turns a token passed to loginUser into a login through
 * AuthInteractor. Network work runs on the io scheduler and results come back on the main thread.
 * Progress, messages and navigation then go out through viewState and the Cicerone router. A
 * successful login replaces the whole screen chain with the main screen, while back simply exits.
 */
package ru.talsalor.component.authorization.fragments.login.sberbank

import com.github.terrakok.cicerone.Router

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import moxy.InjectViewState

import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.presentation.global.BasePresenter

@Deprecated(message = "Оффер отключён, логика на всякий случай пока остаётся")
@InjectViewState
class SberbankLoginPresenter(
    private val withPreLogout: Boolean,
    private val router: Router,
    private val authInteractor: AuthInteractor,
    val networkStateReceiver: NetworkStateReceiver,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings,
) : BasePresenter<SberbankLoginView>(resourcesRepository, analyticsInteractor, settings) {

    companion object {
        private const val BASE_URL = "https://api.sberbank-school.ru"
        private const val CLIENT_ID = "YOUR_CLIENT_ID"
        private const val APP_URL = "https://library.example/"
        private const val ACCESS_TOKEN = "access_token"
    }

    var requestInProgess = false
    /**
     * response_type=token asks for the token itself in the redirect to APP_URL. There is no
     * code-exchange step. Tests and the start command point the bank's page at another host
     * with -Dtalsalor.bankUrl.
     */
    val authUrl = (System.getProperty("talsalor.bankUrl") ?: BASE_URL) + "/oauth/authorize/?client_id=$CLIENT_ID" +
            "&redirect_uri=$APP_URL" +
            "&response_type=token" +
            "&display=page"

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // With withPreLogout, logout is started without waiting for it: its success and its errors
        // are both ignored, and the deauthorized message is shown at once rather than after logout
        // completes.
        if (withPreLogout) {
            this.connect(
                authInteractor.logout()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, {})
            )
            viewState.showMessage(resourcesRepository.getString(R.string.error_user_deauthorized))
        }

        requestInProgess = false
    }

    fun loginUser(token: String) {
        // Progress turns on when the request is subscribed and off on either outcome, since
        // doOnEvent runs for both success and error.
        connect(
            authInteractor.loginSberbank("sberschool", token, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { viewState.showProgress(true) }
                .doOnEvent { t1, t2 -> viewState.showProgress(false) }
                .subscribe({
                    // Success alone is not enough: only an additionalString of "logged_in" opens
                    // the main screen, so a success carrying, say, "pending" shows the fixed
                    // login-error text. A result that is neither success nor error shows nothing.
                    if (it.isSuccess()) {
                        if (it.additionalString == "logged_in") {
                            goToMainScreen()
                        } else {
                            viewState.showMessage("Ошибка входа")
                        }
                    } else if (it.isError()) {
                        viewState.showMessage(it.getUserFriendlyMessage(resourcesRepository))
                    }
                },
                    { viewState.showMessage("Ошибка входа") },
                )
        )
    }

    fun onBackPressed() {
        router.exit()
    }

    private fun goToMainScreen() {
        // newRootScreen clears the back stack, so back from the main screen does not return here.
        router.newRootScreen(Screens.MainScreen())
    }
}
