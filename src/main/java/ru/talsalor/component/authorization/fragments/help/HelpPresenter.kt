/*
 * Drives the registration help screen. On first attach it reports which help variant was shown to
 * analytics, then loads that variant's help messages off the main thread and hands them to the
 * view. A click on a message whose action is OPEN_SUPPORT asks the view to compose a support
 * email, and for the two failed-registration variants the click is also reported. When the view
 * calls onActivityNotFound, the presenter shows an error text and opens a FAQ page through the
 * router. Each subscription is handed to connect() from BasePresenter.
 */
package ru.talsalor.component.authorization.fragments.help

import com.github.terrakok.cicerone.Router
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import moxy.InjectViewState
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.data.model.presentation.HelpMessagePresentationModel
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.domain.usecases.help.interfaces.GetHelpMessagesUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class HelpPresenter(
    private val helpType: HelpType,
    private val getHelpMessagesUseCase: GetHelpMessagesUseCase,
    private val router: Router,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings
) : BasePresenter<HelpView>(resourcesRepository, analyticsInteractor, settings) {

    /**
     * Each HelpType value has its own analytics event, sent before the base attach logic runs and
     * before the messages are requested.
     */
    override fun onFirstViewAttach() {
        when (helpType) {
            HelpType.HOW_TO_REGISTER -> analyticsInteractor.onRegistrationChooseMethodHelpScreenShown()
                .subscribe()
                .connect()

            HelpType.CANNOT_REGISTER_NO_ACCOUNTS_AVAILABLE -> analyticsInteractor.onRegistrationNoAccountsAvailableHelpScreenShown()
                .subscribe()
                .connect()

            HelpType.CANNOT_REGISTER_WRONG_CODE -> analyticsInteractor.onRegistrationCodeIncorrectHelpScreenShown()
                .subscribe()
                .connect()
        }

        super.onFirstViewAttach()

        initScreen()
    }

    fun onBackPressed() {
        router.exit()
    }

    fun onHelpMessageClick(message: HelpMessagePresentationModel) {
        when (message.action) {
            HelpMessagePresentationModel.Action.OPEN_SUPPORT -> {
                sendEmailToSupport()

                // HOW_TO_REGISTER falls into else, so support clicks on that screen send the email
                // request but no analytics event.
                when (helpType) {
                    HelpType.CANNOT_REGISTER_NO_ACCOUNTS_AVAILABLE -> analyticsInteractor.onRegistrationNoAccountsAvailableHelpSupportClick()
                        .subscribe()
                        .connect()

                    HelpType.CANNOT_REGISTER_WRONG_CODE -> analyticsInteractor.onRegistrationCodeIncorrectHelpSupportClick()
                        .subscribe()
                        .connect()

                    else -> {}
                }
            }

            else -> {}
        }
    }

    /**
     * Shows the error_apps_not_found text, then opens the FAQ with afterActivityNotFound set to
     * true, so support_faq_opened is passed to the browser screen instead of support_faq.
     */
    fun onActivityNotFound() {
        viewState.showMessage(resourcesRepository.getString(R.string.error_apps_not_found))
        openFaqInBrowser(true)
    }

    /**
     * The error handler is empty, so a failed load is ignored and the view never receives
     * initScreen.
     */
    private fun initScreen() {
        getHelpMessagesUseCase.execute(helpType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { messages -> viewState.initScreen(messages) },
                { }
            )
            .connect()
    }

    /**
     * The subject and address come from string resources, but the body comes from settings.
     * Because images is null, no attachments are passed.
     */
    private fun sendEmailToSupport() {
        viewState.sendEmailToSupport(
            supportEmail = resourcesRepository.getString(R.string.support_email),
            messageSubject = resourcesRepository.getString(R.string.support_default_subject),
            messageText = settings.supportLetterTemplate,
            images = null
        )
    }

    /**
     * The default is false, which selects support_faq. Only onActivityNotFound passes true.
     */
    private fun openFaqInBrowser(afterActivityNotFound: Boolean = false) {
        router.navigateTo(Screens.InternalBrowser(if (afterActivityNotFound)
            resourcesRepository.getString(R.string.support_faq_opened)
        else
            resourcesRepository.getString(R.string.support_faq)
        ))
    }

    /**
     * The value given to the presenter selects both the analytics events and the message set
     * requested from GetHelpMessagesUseCase.
     */
    enum class HelpType {
        HOW_TO_REGISTER,
        CANNOT_REGISTER_WRONG_CODE,
        CANNOT_REGISTER_NO_ACCOUNTS_AVAILABLE
    }
}
