/*
 * Drives the screen. On first attach it sends the address to the view and reports an analytics
 * event. After that it turns the fragment's taps into router moves or view commands. Every view
 * call goes through viewState, so Moxy can queue or replay it.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.openmail

import com.github.terrakok.cicerone.Router
import moxy.InjectViewState
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class LoginOpenMailPresenter(private val email: String,
                             private val router: Router,
                             private val authInteractor: AuthInteractor,
                             resourcesRepository: ResourcesRepository,
                             analyticsInteractor: AnalyticsInteractor,
                             settings: Settings
) : BasePresenter<LoginOpenMailView>(resourcesRepository, analyticsInteractor, settings) {

    /**
     * Moxy calls this once per presenter, not on every reattach, so setup and the analytics event
     * happen once; a recreated view gets initScreen again from the view state.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initScreen(email)
        analyticsInteractor.onAuthByMagicLinkCheckEmailScreenShown().subscribe().connect()
    }

    fun onBackPressed() {
        router.exit()
    }

    fun onEnterPasswordFieldClick() {
        goToEnterPasswordScreen()
    }

    fun onOpenMailButtonClick() {
        goToMailClientChooserScreen()
    }

    fun onActivityNotFound() {
        // resourcesRepository is inherited from BasePresenter, because the constructor parameter
        // is passed up and not kept here.
        viewState.showMessage(resourcesRepository.getString(R.string.error_apps_not_found))
    }

    private fun goToEnterPasswordScreen() {
        // replaceScreen swaps this screen for the password screen, so going back from there does
        // not return here.
        router.replaceScreen(Screens.LoginEnterPassword(email))
    }

    private fun goToMailClientChooserScreen() {
        // The call goes through viewState, so a tap that arrives while no view is attached waits
        // in the queue for the next view.
        viewState.openMailClientChooserScreen(email)
    }
}
