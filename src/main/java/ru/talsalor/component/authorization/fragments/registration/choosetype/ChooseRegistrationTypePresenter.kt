/*
 * Handles the registration-type choice screen: it logs that the screen was shown and routes each
 * tap to a Cicerone screen. The code, email and help taps push a new screen with navigateTo, while
 * back calls exit.
 */
package ru.talsalor.component.authorization.fragments.registration.choosetype

import com.github.terrakok.cicerone.Router

import moxy.InjectViewState

import ru.talsalor.Screens
import ru.talsalor.component.authorization.fragments.help.HelpPresenter
import ru.talsalor.component.authorization.fragments.registration.RegisterType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class ChooseRegistrationTypePresenter(
    private val router: Router,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings
) : BasePresenter<ChooseRegistrationTypeView>(
    resourcesRepository,
    analyticsInteractor,
    settings
) {
    /**
     * onFirstViewAttach runs once per presenter, not on each reattach, so the analytics event is
     * sent once per screen instance; connect takes the subscription.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        connect(analyticsInteractor.onRegistrationChooseMethodScreenShown().subscribe())
    }

    fun onEnterCodeViewClick() {
        goToEnterCodeScreen()
    }

    fun onEnterEmailViewClick() {
        goToEnterEmailScreen()
    }

    fun onHelpViewClick() {
        goToRegisterHelpScreen()
    }

    fun onBackPressed() {
        router.exit()
    }

    private fun goToEnterCodeScreen() {
        router.navigateTo(Screens.RegistrationEnterCode())
    }

    /**
     * The email screen is given RegisterType.BY_EMAIL, while the code route takes no type.
     */
    private fun goToEnterEmailScreen() {
        router.navigateTo(Screens.RegistrationEnterEmail(RegisterType.BY_EMAIL))
    }

    private fun goToRegisterHelpScreen() {
        router.navigateTo(Screens.Help(HelpPresenter.HelpType.HOW_TO_REGISTER))
    }
}
