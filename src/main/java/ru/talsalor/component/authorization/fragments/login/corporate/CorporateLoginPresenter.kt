/*
 * Handles the corporate login screen: an optional logout when the screen first opens, password
 * login, and navigation to registration, password recovery, company choice or the main screen.
 * Work runs on the RxJava io scheduler, and results come back on the Android main thread before
 * they touch viewState or the Cicerone router. The view calls loginUser only with the values read
 * from its fields, and this presenter decides where to go from the result.
 */
package ru.talsalor.component.authorization.fragments.login.corporate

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
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class CorporateLoginPresenter(
    private val withPreLogout: Boolean,
    private val router: Router,
    private val authInteractor: AuthInteractor,
    val debugUtil: DebugUtil,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings)
    : BasePresenter<CorporateLoginView>(resourcesRepository, analyticsInteractor, settings)
{
    override fun onFirstViewAttach()
    {
        super.onFirstViewAttach()

        // Runs only for the first attached view, so the logout and the deauthorized message happen
        // once per presenter. The message is shown at once, without waiting for the logout to
        // finish.
        if (withPreLogout)
        {
            authInteractor.logout().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({}, {}).connect()
            viewState.showMessage(resourcesRepository.getString(R.string.error_user_deauthorized))
        }
    }

    fun loginUser(email: String, password: String)
    {
        // Progress is shown on subscribe, and doOnEvent hides it on either success or error, so
        // the spinner never stays on after the call ends.
        authInteractor.loginWithPassword(email, password)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {viewState.showProgress(true)}
            .doOnEvent { _, _ -> viewState.showProgress(false) }
            .subscribe({result -> when {
                // A successful result whose additionalString is "logged_in" leads straight to the
                // main screen. Any other value opens company selection with the returned offers,
                // or an empty list when data is null.
                result.isSuccess() -> result.additionalString.let {additionalString -> when (additionalString) {
                    "logged_in" -> goToMainScreen()
                    else -> goToChooseCompanyScreen(result.data ?: listOf(), email, password)
                }}
                result.isError() ->viewState.showMessage(result.getUserFriendlyMessage(resourcesRepository))
                else -> Unit
            }}, {})
            .connect()
    }

    fun goToRegistrationChooseTypeScreen()
    {
        // The analytics event is subscribed before navigation and does not delay it.
        analyticsInteractor.onRegistrationButtonTappedAtLoginScreen().subscribe().connect()
        router.navigateTo(Screens.ChooseRegistrationType())
    }

    fun goToAuthorizationRecoveryEnterEmailScreen()
    {
        analyticsInteractor.onForgotPasswordTapped().subscribe().connect()
        router.navigateTo(Screens.RecoveryEnterEmail())
    }

    private fun goToChooseCompanyScreen(offers: List<OfferPresentationModel>, email: String, password: String)
    {
        router.navigateTo(Screens.ChooseCompany(offers, ChooseCompanyPresenter.AuthType.LOGIN, email, password))
    }

    private fun goToMainScreen()
    {
        // newRootScreen clears the Cicerone back stack, so back from the main screen never returns
        // to login.
        router.newRootScreen(Screens.MainScreen())
    }
}
