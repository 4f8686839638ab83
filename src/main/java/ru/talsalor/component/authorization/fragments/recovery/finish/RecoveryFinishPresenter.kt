/*
 * Drives the recovery-finish screen. It sends password-restore requests for its e-mail and offer,
 * and runs a resend cooldown. The cooldown's end time (epoch seconds) and its active flag live in
 * Settings rather than in the presenter. On first attach it resumes the countdown if the stored
 * end is at most `timerDelay` seconds away; otherwise it clears the flag. A successful request
 * stores a new end time and starts the timer. Each tick sends mm:ss to the view, and reaching zero
 * resets both settings and the view. Resend taps go through only while the flag is false.
 */
package ru.talsalor.component.authorization.fragments.recovery.finish

import com.github.terrakok.cicerone.Router
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import moxy.InjectViewState
import ru.talsalor.R
import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class RecoveryFinishPresenter(
    val email: String,
    private val offerModel: OfferPresentationModel?,
    private val router: Router,
    private val authInteractor: AuthInteractor,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings,
) : BasePresenter<RecoveryFinishView>(resourcesRepository, analyticsInteractor, settings) {

    companion object {
        /**
         * Cooldown length in seconds: 10 * 60 = 600, ten minutes.
         */
        const val timerDelay = 10 * 60L
    }

    private var firstSend = true

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initScreen()
        connect(analyticsInteractor.onPasswordRecoveryCheckEmailScreenShown().subscribe())
        // Remaining seconds, for example end 1000 and now 700 gives 300, which is in range, so the
        // countdown resumes. A stored end of 0 gives a large negative value, and an end more than
        // 600 s ahead is also out of range; both clear the flag instead.
        val time = (settings.registrationEmailTimerEndTime - System.currentTimeMillis() / 1000)
        if (time in 0..timerDelay) {
            startTimer(settings.registrationEmailTimerEndTime)
        } else {
            settings.registrationEmailSendTimerActive = false
        }
    }

    fun onBackPressed() {
        router.exit()
    }

    fun onRequestPasswordButtonClick() {
        // The flag is true while a countdown runs, so taps during it send nothing.
        if (!settings.registrationEmailSendTimerActive) {
            requestPasswordRestore()
        }
    }

    fun onActivityNotFound() {
        viewState.showMessage(resourcesRepository.getString(R.string.error_apps_not_found))
    }

    /**
     * The only caller uses the default, so a successful send always restarts the cooldown.
     */
    private fun requestPasswordRestore(withStartTimer: Boolean = true) {
        // Without an offer, no id is sent, so the interactor finds the offer by the e-mail.
        connect(authInteractor.requestPasswordRestore(
            email,
            offerModel?.id?.toString()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.showProgress(true) }
            .doOnEvent { _, _ -> viewState.showProgress(false) }
            .subscribe({ res ->
                when {
                    res.isSuccess() -> {
                        viewState.showMessage(
                            resourcesRepository
                                .getString(R.string.reset_password_16_resend_mail_success_message)
                                .format(email)
                        )
                        firstSend = false
                        if (withStartTimer) {
                            // The new end is now + 600, for example now 1000 gives an end of 1600,
                            // stored before the timer reads it back.
                            val currentUtcTime = System.currentTimeMillis() / 1000
                            settings.registrationEmailTimerEndTime =
                                currentUtcTime + timerDelay
                            startTimer(settings.registrationEmailTimerEndTime)
                        }
                    }
                    // A result that is neither success nor error shows nothing; a thrown error
                    // shows its localized message, or an empty one.
                    res.isError() -> {
                        viewState.showMessage(res.getUserFriendlyMessage(resourcesRepository))
                    }
                }
            }, { viewState.showMessage(it.localizedMessage.orEmpty()) }))
    }

    /**
     * The flag is set at once, before the first tick arrives after one second. Each tick
     * recomputes the remaining time from the wall clock and `endTime`, so a late tick never makes
     * the display drift.
     */
    private fun startTimer(endTime: Long) {
        settings.registrationEmailSendTimerActive = true
        val time = endTime
        connect(Observable.interval(1, TimeUnit.SECONDS)
            .map { time - System.currentTimeMillis() / 1000 }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it > 0) {
                    // For example, 125 remaining seconds gives 2 minutes and 5 seconds, shown as
                    // "02:05".
                    val minutes: Long = it / 60
                    val seconds: Long = it % 60
                    val timeString = String.format("%02d:%02d", minutes, seconds)
                    viewState.setTimerState(timeString)
                    settings.registrationEmailSendTimerActive = true
                } else {
                    // At zero or below, the view shows the resend label, the flag and end time are
                    // cleared, and `disconnectAll` is called.
                    viewState.setTimerState(null)
                    settings.registrationEmailSendTimerActive = false
                    // With the end time reset to 0, a later `onFirstViewAttach` computes a
                    // negative remaining time and does not resume the countdown.
                    settings.registrationEmailTimerEndTime = 0L
                    disconnectAll()
                }
            }))
    }
}
