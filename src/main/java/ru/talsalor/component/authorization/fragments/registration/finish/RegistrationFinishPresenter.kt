/*
 * Drives the e-mail confirmation screen: it reports a screen-shown analytics event chosen by
 * registration type, asks the auth interactor to send a confirmation letter when the send button
 * is pressed, and runs a once-per-second countdown that blocks resending until it ends. The
 * countdown's end time and its active flag live in Settings, so a later instance of this presenter
 * can resume a countdown that is still in range. requestConfirmationLink starts the timer after a
 * successful send, and startTimer clears both settings values when the time runs out.
 */
package ru.talsalor.component.authorization.fragments.registration.finish

import com.github.terrakok.cicerone.Router
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import moxy.InjectViewState
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.component.authorization.fragments.registration.RegisterType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.presentation.global.BasePresenter
import java.util.concurrent.TimeUnit

/**
 * email is public, unlike the other constructor values, and an offerId of -1 is sent to the
 * interactor as null instead of a number.
 */
@InjectViewState
class RegistrationFinishPresenter(
    private val router: Router,
    private val registerType: RegisterType,
    val email: String,
    private val password: String,
    private val offerId: Int,
    private val authInteractor: AuthInteractor,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings
) :
    BasePresenter<RegistrationFinishView>(resourcesRepository, analyticsInteractor, settings) {


    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.initScreen()
        // Register types not listed here report no screen-shown event.
        when (registerType) {
            RegisterType.BY_EMAIL ->
                analyticsInteractor.onRegistrationByEmailEmailConformationScreenShown().subscribe().connect()

            RegisterType.BY_CODE ->
                analyticsInteractor.onRegistrationByCodeEmailConformationScreenShown().subscribe().connect()

            RegisterType.NOT_CONFIRMED_LOGIN ->
                analyticsInteractor.onAuthEmailConformationScreenShown().subscribe().connect()

            else -> {}
        }

        // Resume a countdown that is still running from an earlier send
        if ((settings.registrationEmailTimerEndTime - System.currentTimeMillis() / 1000L) in 0..timerDelay)
            // Times are in seconds: an end of 1600 and a now of 1300 give 300, which is inside
            // 0..600, so the countdown resumes with about five minutes left. A negative gap, or
            // one above 600, only clears the active flag and leaves the stored end time as it is.
            startTimer(settings.registrationEmailTimerEndTime)
        else
            settings.registrationEmailSendTimerActive = false

    }

    fun onBackPressed() = router.exit()

    fun onSendButtonClick(){
        // Presses during a countdown are ignored; startTimer sets the flag, and it is cleared when
        // the countdown reaches zero or on attach when no stored countdown is in range.
        if (settings.registrationEmailSendTimerActive.not()) requestConfirmationLink()
    }

    fun onActivityNotFound() {
        viewState.showMessage(resourcesRepository.getString(R.string.error_apps_not_found))
    }

    /**
     * Only the first successful send is silent; each later success shows the resend message with
     * the e-mail filled in.
     */
    private var firstSend = true
    private fun requestConfirmationLink(withStartTimer: Boolean = true) {
        // Progress is shown on subscribe and hidden again when the request emits or fails.
        authInteractor.requestConfirmationLetter(email, offerId.takeIf { it != -1 }?.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.showProgress(true) }
            .doOnEvent { _, _ -> viewState.showProgress(false) }
            .subscribe({
                // A result that is neither success nor error changes nothing.
                when {
                    it.isSuccess() -> {
                        if(firstSend.not()) {
                            viewState.showMessage(
                                resourcesRepository
                                    .getString(R.string.registration_email_19_resend_mail_success_message)
                                    .format(email)
                            )
                        }
                        firstSend = false

                        if (withStartTimer) {
                            val currentTimeSeconds = System.currentTimeMillis() / 1000L
                            // For example, a now of 1000 gives an end of 1600, which is stored so
                            // that a recreated presenter can resume the countdown.
                            settings.registrationEmailTimerEndTime = currentTimeSeconds + timerDelay
                            startTimer(settings.registrationEmailTimerEndTime)
                        }
                    }

                    it.isError() -> {
                        viewState.showMessage(it.getUserFriendlyMessage(resourcesRepository))
                    }
                }
            }, {
            })
            .connect()
    }

    private fun startTimer(endTimeInSeconds: Long) {
        settings.registrationEmailSendTimerActive = true

        // Remaining time is recomputed from the wall clock on every tick, so late or skipped ticks
        // cannot make it drift; the first tick comes one second after start.
        Observable
            .interval(1L, TimeUnit.SECONDS)
            .map {
                val currentTimeInSeconds = System.currentTimeMillis() / 1000L
                endTimeInSeconds - currentTimeInSeconds
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it > 0) {

                    // For example, 125 seconds left gives 2 and 5, shown as 02:05.
                    val minutes = it / 60
                    val seconds = it % 60
                    val timeString = String.format("%02d:%02d", minutes, seconds)


                    viewState.setTimerState(timeString)
                    settings.registrationEmailSendTimerActive = true
                } else {
                    // Null clears the timer text, and an end time of 0 makes the next attach see a
                    // negative gap, so it does not resume.
                    viewState.setTimerState(null)
                    settings.registrationEmailSendTimerActive = false
                    settings.registrationEmailTimerEndTime = 0L
                    disconnectAll()
                }
            }
            .connect()
    }

    private fun goToMainScreen() = router.newRootScreen(Screens.MainScreen())

    companion object {
        // Countdown length in seconds (ten minutes), also used as the upper bound when deciding
        // whether to resume a stored countdown.
        const val timerDelay = 600L
    }
}
