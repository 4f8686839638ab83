/*
 * Drives the splash screen. On first attach it sets up the user and may clear the databases, then
 * shows the splash content. After a short delay it replaces the navigation root with the login or
 * main screen. Both the clearing and the delay are Rx subscriptions handed to connect. The splash
 * content and timer start only after clearing ends, whether it succeeds or fails. The startup
 * callback from the fragment is passed on to whichever screen becomes the new root.
 */
package ru.talsalor.component.splash

import com.github.terrakok.cicerone.Router

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import moxy.InjectViewState

import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.Screens
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.other.util.UserUtils
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class SplashPresenter(
    private val additionalAction: (() -> Unit)?,
    private val router: Router,
    private val itemDbRepository: ItemDbRepository,
    private val singleCorporateOfferDetails: SingleCorporateOfferDetails,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings
) : BasePresenter<SplashView>(resourcesRepository, analyticsInteractor, settings) {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        initUser()
        // When clearDbOnStart is set, showing the splash and scheduling navigation move into
        // clearDb's callbacks, so the timer starts only after clearing ends.
        if (settings.clearDbOnStart) clearDb() else {
            initSplashScreen()
            scheduleNextScreen()
        }
    }

    private fun initUser() {
        UserUtils.initUser(
            settings,
            singleCorporateOfferDetails,
            resourcesRepository
        )
    }

    private fun clearDb() {

        // Clearing runs on the io scheduler, and its result is observed on the main thread, where
        // viewState and router are used.
        val disposable = UserUtils.clearDatabases(itemDbRepository)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                initSplashScreen()
                scheduleNextScreen()
                // The flags are reset only after clearing completes, so the next start does not
                // clear again.
                settings.clearDbOnStart = false
                settings.firstLaunch = true
            }, {
                // A failed clear still runs the same steps as a successful one, so startup
                // continues and the flags are reset either way.
                DebugUtil.printStackTrace(it)
                initSplashScreen()
                scheduleNextScreen()
                settings.clearDbOnStart = false
                settings.firstLaunch = true
            })

        connect(disposable)
    }

    private fun initSplashScreen() {
        // Only SAC builds receive the offer. currentOfferModel may be null, and the view handles
        // that case.
        if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC) viewState.initSplashScreenForSac(
            settings.currentOfferModel
        ) else viewState.initSplashScreenNotForSac()
    }

    private fun scheduleNextScreen() {

        // Fires once after SPLASH_SCREEN_TIME, which is 500 milliseconds, on the main thread and
        // then routes.
        val disposable = Completable
            .timer(SPLASH_SCREEN_TIME, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe({
                routeToAppropriateScreen()
            }, { })

        connect(disposable)
    }

    private fun routeToAppropriateScreen() {

        // Example: a RETAIL build always goes to the main screen. Any other build type goes to
        // login while accountUser is null, and to the main screen once a user is stored.
        if (buildType != TalsalorBuildType.RETAIL && settings.accountUser == null) {
            goToLoginScreen()
        } else {
            goToMainScreen()
        }

    }

    private fun goToMainScreen() {
        // newRootScreen clears the back stack, so pressing back on the next screen does not return
        // to the splash.
        router.newRootScreen(Screens.MainScreen(additionalAction))
    }

    private fun goToLoginScreen() {
        router.newRootScreen(Screens.Login(additionalAction = additionalAction))
    }

    companion object {
        private const val SPLASH_SCREEN_TIME = 500L
    }

}
