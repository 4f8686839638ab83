/*
 * Drives the main tabbed screen through a Moxy view state. On first attach it sets the titles and
 * accent color, and if the device is online it may show the rating prompt, send statistics and
 * refresh account data. It also watches connectivity and shows the no-internet label only while
 * the search tab is selected. The view reports the active tab through
 * setCurrentSelectedFragmentTag, and updateToolbar reads that tag to pick the title and the
 * collection flag. Avatar clicks and exit go through the Cicerone router.
 */
package ru.talsalor.component.main

import com.github.terrakok.cicerone.Router

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import moxy.InjectViewState

import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.StatisticsInteractor
import ru.talsalor.domain.interactors.interfaces.UpdateAccountInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.analytics.SupportClick
import ru.talsalor.environment.billing.BillingInteractor
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class MainScreenPresenter(
    private val router: Router,
    private val statisticsInteractor: StatisticsInteractor,
    private val updateAccountInteractor: UpdateAccountInteractor,
    private val billingInteractor: BillingInteractor,
    private val networkStateReceiver: NetworkStateReceiver,
    val debugUtil: DebugUtil,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings
) : BasePresenter<MainScreenView>(
    resourcesRepository,
    analyticsInteractor,
    settings
) {
    /**
     * Held so that onDestroy can dispose of the connectivity subscription and clear it, since this
     * one is not passed to connect.
     */
    private var observeInternetDisposable: Disposable? = null

    /**
     * Tab keys compared against currentSelectedFragmentTag in updateToolbar and in the
     * connectivity observer.
     */
    val showcaseTabKey = "showcase"
    val categoriesTabKey = "categories"
    val myCollectionTabKey = "my_collection"
    val searchTabKey = "search"

    /**
     * Starts empty, and updateToolbar's else branch maps that to the showcase title until the view
     * sets a tag.
     */
    private var currentSelectedFragmentTag: String = ""

    /**
     * Offer titles take priority, and the string resource is used when the offer model, its titles
     * or this field is null.
     */
    private val showcaseTitle = settings.currentOfferModel?.titles?.showcaseTitle
        ?: resourcesRepository.getString(R.string.title_activity_showcase)
    private val myCollectionTitle = settings.currentOfferModel?.titles?.myCollectionTitle
        ?: resourcesRepository.getString(R.string.title_activity_my_collection)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initScreen(showcaseTitle, myCollectionTitle, accentColor)
        invokeAdditionalActionIfNeeded()
        // This work runs only if connectivity is present at first attach; the connectivity
        // observer below does not run it later when the connection returns.
        if (networkStateReceiver.isInternetAvailable()) {
            showVoteWindowIfNeeded()
            sendAllStatistics()
            updateAllUserData()
        }
        val disposable = analyticsInteractor.onShowcaseStarted().subscribe()
        connect(disposable)

        // The label is shown only when the device is offline and the search tab is selected, and
        // it is hidden in every other case.
        observeInternetDisposable = networkStateReceiver.observeInternetConnection()
            .subscribe({ isAvailable ->
                if (isAvailable) {
                    if (currentSelectedFragmentTag == searchTabKey) {
                        viewState.hideNoInternetLabel()
                    }
                    else {
                        viewState.hideNoInternetLabel()
                    }
                } else {
                    if (currentSelectedFragmentTag == searchTabKey) {
                        viewState.showNoInternetLabel()
                    }
                    else {
                        viewState.hideNoInternetLabel()
                    }
                }

            }, {

            })
    }

    override fun onDestroy() {
        super.onDestroy()
        observeInternetDisposable?.dispose()
        observeInternetDisposable = null
    }

    /**
     * Refreshes the toolbar from the stored tab tag each time a view attaches.
     */
    override fun attachView(view: MainScreenView?) {
        super.attachView(view)
        updateToolbar(currentSelectedFragmentTag, settings.accountUser?.iconUrl ?: "")
    }

    /**
     * The callback reads currentSelectedFragmentTag when it runs, not tabScreenKey, so the toolbar
     * reflects whatever tag the view has set by then.
     */
    fun onTabSelect(tabScreenKey: String) {
        viewState.selectTab(
            tabScreenKey,
            settings.accountUser?.iconUrl ?: ""
        ) { updateToolbar(
            currentSelectedFragmentTag,
            settings.accountUser?.iconUrl ?: ""
        ) }
    }

    fun setCurrentSelectedFragmentTag(tag: String) {
        currentSelectedFragmentTag = tag
    }

    fun onAvatarClick() {
        // A null account user leads to the login screen, and any other value leads to the profile
        // screen.
        if (settings.accountUser == null) {
            goToLoginAccountScreen()
        } else {
            goToUserProfileScreen()
        }
    }

    fun exitScreen() {
        router.finishChain()
    }

    /**
     * Only the my-collection tag sets isMyCollection to true, and unknown tags, including the
     * initial empty one, fall back to the showcase title. The icon URL passed to the view is read
     * from settings when this runs.
     */
    private fun updateToolbar(currentSelectedFragmentTag: String, userIconUrl: String) {
        val isMyCollection: Boolean
        val title = when (currentSelectedFragmentTag) {
            showcaseTabKey -> {
                isMyCollection = false
                showcaseTitle
            }
            categoriesTabKey -> {
                isMyCollection = false
                resourcesRepository.getString(R.string.vitrina_1_catalogue_tab)
            }
            myCollectionTabKey -> {
                isMyCollection = true
                myCollectionTitle
            }
            searchTabKey -> {
                isMyCollection = false
                resourcesRepository.getString(R.string.vitrina_1_search_tab)
            }
            else -> {
                isMyCollection = false
                showcaseTitle
            }
        }

        viewState.updateToolbar(
            title,
            isMyCollection,
            settings.accountUser?.iconUrl ?: ""
        )
    }

    private fun showVoteWindowIfNeeded() {
        // All three conditions must hold: a retail build, a launch number divisible by 4 (for
        // example, launch 8 qualifies and 9 does not), and the vote window still being allowed.
        if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL
            && settings.getLaunchNumber(true) % 4 == 0
            && settings.isAllowToShowVoteWindow
        ) {
            viewState.showVoteWindow(settings, this::onVoteStarsClicked)
        }
    }

    private fun invokeAdditionalActionIfNeeded() {
        viewState.invokeAdditionalAction()
    }

    private fun sendAllStatistics() {
        // The work runs on the io scheduler and results are observed on the main thread. Errors
        // are only printed, and the disposable is registered through connect.
        val disposable = statisticsInteractor.sendAllStatistics()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { throwable -> DebugUtil.printStackTrace(throwable) })
        connect(disposable)
    }

    private fun updateAllUserData() {
        // On first launch the purchase query runs first and the account update runs in its
        // callback. The flag is cleared right away, not after the query completes.
        if (settings.firstLaunch) {
            billingInteractor.queryPurchases(disposableManager) { updateAccountInteractor.execute() }
            settings.firstLaunch = false
        } else updateAccountInteractor.execute()
    }

    /**
     * Logs the support click with its rating, opens the store page and turns off the vote window,
     * so showVoteWindowIfNeeded no longer shows it.
     */
    private fun onVoteStarsClicked(rating: Int) {
        val disposable = analyticsInteractor.onSupportClick(SupportClick.FROM_VOTE, rating).subscribe()
        connect(disposable)
        viewState.goToGooglePlayAppPage("market://details?id=ru.talsalor.talsalor_retail")
        settings.isAllowToShowVoteWindow = false
    }

    private fun goToUserProfileScreen() {
        router.navigateTo(Screens.UserProfile())
    }

    private fun goToLoginAccountScreen() {
        router.navigateTo(Screens.Login())
    }
}
