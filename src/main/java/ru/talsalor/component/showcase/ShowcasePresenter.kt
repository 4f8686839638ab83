/*
 * Fills the showcase screen and reacts to its taps. loadShowcase runs on the first attach and on
 * each refresh swipe. Groups arrive one by one from the interactor, and banner groups are dropped
 * when banners are off. Items in item groups get download tracking and their downloaded and
 * downloading flags before the group is passed to the view. A five-second timer advances the
 * banner whenever the bannerTouched and fragmentHidden flags, set by view callbacks, are both
 * false. Item, category and banner clicks send analytics for some types and then navigate through
 * router or itemScreenRouter.
 */
package ru.talsalor.component.showcase

import android.view.View
import com.github.terrakok.cicerone.Router
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import moxy.InjectViewState
import ru.talsalor.Screens
import ru.talsalor.data.model.presentation.BannerGroupModel
import ru.talsalor.data.model.presentation.BannerModel
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.domain.interactors.interfaces.ShowcaseInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.analytics.CategoryClick
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.other.item.interfaces.ItemScreenRouter
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.presentation.global.BasePresenter

/**
 * Витрина: загружает группы через ShowcaseInteractor, листает баннеры по таймеру
 * и открывает карточки, списки и ссылки баннеров.
 */
@InjectViewState
class ShowcasePresenter(
    private val showcaseInteractor: ShowcaseInteractor,
    private val downloadItemInteractor: DownloadItemInteractor,
    private val itemScreenRouter: ItemScreenRouter,
    private val networkStateReceiver: NetworkStateReceiver,
    private val router: Router,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings
) : BasePresenter<ShowcaseView>(resourcesRepository, analyticsInteractor, settings) {

    companion object {
        /** Период автопрокрутки баннеров, секунды. */
        private const val BANNER_PERIOD_SECONDS = 5L
    }

    /**
     * Holds the current load, replaced on each call of loadShowcase.
     */
    private var showcaseDisposable: Disposable? = null
    /**
     * Both flags are read on every timer tick. If either is true, that tick is skipped, and the
     * next tick five seconds later tries again.
     */
    private var bannerTouched = false
    private var fragmentHidden = false

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadShowcase()
        // Баннер листается, только пока витрина видна и пользователь не держит баннер
        Observable.interval(BANNER_PERIOD_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .filter { !bannerTouched && !fragmentHidden }
            .subscribe { viewState.showNextBanner() }
            .connect()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the download progress subscriptions that initDownloadSubscriber registered
        // under this presenter's tag.
        downloadItemInteractor.removeAllSubscriptionsForScreen(presenterTag)
    }

    fun onRefreshSwiped() = loadShowcase()

    private fun loadShowcase() {
        // Clears any leftover no-internet screen and shows the refresh indicator before any group
        // arrives.
        viewState.showInternetNotAvailableScreen(false)
        viewState.showRefreshProgress(true)
        // Read once per load and captured by the filter below. When banners are off, banner groups
        // are dropped for the whole load, even if the setting changes meanwhile.
        val bannersEnabled = showcaseInteractor.isBannersEnabled()
        if (!bannersEnabled) viewState.hideBannerViewPager()
        // Counts only the groups delivered in this load. The completion handler uses it to tell an
        // empty showcase from a filled one.
        var groupsShown = 0

        showcaseDisposable?.disconnect()
        showcaseDisposable = showcaseInteractor.loadShowcase()
            .filter { bannersEnabled || it !is BannerGroupModel }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ group ->
                (group as? ItemGroupModel)?.items?.forEach { item ->
                    if (!downloadItemInteractor.subscriptionExistsForScreen(item.id, presenterTag))
                        // A subscription is added only when none exists for this item on this
                        // screen, so reloading the same items does not stack duplicate progress
                        // listeners.
                        initDownloadSubscriber(item.id)
                    // The flags are set on the model before updateGroup, so the view draws each
                    // item in its current download state.
                    item.downloaded = downloadItemInteractor.isItemFileDownloaded(item)
                    item.downloading = downloadItemInteractor.isItemDownloading(item.id)
                }
                groupsShown++
                viewState.showRefreshProgress(false)
                viewState.updateGroup(group)
            }, { error ->
                DebugUtil.printStackTrace(error)
                viewState.showRefreshProgress(false)
                // On error, the no-internet screen appears only when the receiver reports no
                // connection. Otherwise only the progress indicator is hidden, and groups already
                // shown stay.
                if (!networkStateReceiver.isInternetAvailable()) viewState.showInternetNotAvailableScreen(true)
            }, {
                // The indicator is hidden again on completion, which matters when no group arrived
                // and onNext never ran.
                viewState.showRefreshProgress(false)
                // Пустая витрина без сети: показываем экран отсутствия интернета
                if (groupsShown == 0 && !networkStateReceiver.isInternetAvailable())
                    viewState.showInternetNotAvailableScreen(true)
            })
            .connect()
    }

    /**
     * openItem == true открывает сам контент (читалку, плеер), иначе его карточку.
     */
    fun onItemClick(item: ItemViewModel, openItem: Boolean) {
        // With no current offer the id is -1, and with no signed-in user the user id is an empty
        // string.
        val offerId = settings.currentOfferModel?.id ?: -1
        val userId = settings.accountUser?.email ?: ""
        // Only tests and games report a slider click. A game without a url reports an empty
        // string.
        when (item.type) {
            ItemType.TEST -> analyticsInteractor.onTestClickedInShowcaseSlider(item.id, offerId, userId).subscribe().connect()
            ItemType.GAME -> analyticsInteractor.onGameClickedInShowcaseSlider(item.game?.url ?: "", offerId, userId).subscribe().connect()
            else -> Unit
        }
        if (openItem) itemScreenRouter.openItem(item) else showItemCard(item)
    }

    private fun showItemCard(item: ItemViewModel) {
        // The id is recorded in settings before the card opens.
        settings.lastChangedItemId = item.id
        itemScreenRouter.showItemCard(
            router = router,
            itemId = item.id,
            itemType = item.type,
            itemSubType = item.subType,
            itemModel = item
        )
    }

    fun onCategoryClick(categoryId: Int?, contentType: ContentType, title: String) {
        // A null category id is sent as -1.
        router.navigateTo(Screens.ItemsList(categoryId ?: -1, contentType, categoryName = title))
    }

    fun onBannerClick(banner: BannerModel) {
        when (banner.targetType) {
            BannerModel.TARGET_TYPE_CATEGORY -> {
                // Category banners report the click first, then navigate to the category list
                // titled with the banner's name.
                analyticsInteractor.onCategoryClick(CategoryClick.FROM_BANNER, banner.targetId).subscribe().connect()
                router.navigateTo(Screens.ItemsList(banner.targetId, ContentType.ITEMS_BY_CATEGORY, categoryName = banner.name))
            }
            // URL banners open the external browser only for a non-blank address. Any other target
            // type does nothing.
            BannerModel.TARGET_TYPE_URL -> if (banner.targetUrl.isNotBlank()) router.navigateTo(Screens.ExternalBrowser(banner.targetUrl))
            else -> Unit
        }
    }

    /**
     * The events calendar card has no screen or address anywhere in the app, so a tap opens nothing.
     */
    fun onEventClick() = Unit

    fun onBannerTouch(isTouched: Boolean) {
        // Set by the view while the user holds the banner; while it is true, timer ticks are
        // skipped.
        bannerTouched = isTouched
    }

    /**
     * The showcase has no context menu; a long press opens the item card.
     */
    fun onParamsButtonClick(item: ItemViewModel, view: WeakReference<View>) = showItemCard(item)

    fun onFragmentVisibilityChange(hidden: Boolean) {
        // While hidden is true, timer ticks are skipped, so the banner does not move on a hidden
        // screen.
        fragmentHidden = hidden
    }

    /**
     * The showcase never handles back itself; the main screen decides.
     */
    fun onBackPressed(): Boolean = false

    private fun initDownloadSubscriber(itemId: Int) {
        // Progress arrives as (item id, progress, type) triples and goes straight to the view. On
        // completion the view gets PROGRESS_COMPLETE with 0f. On error it gets
        // PROGRESS_DOWNLOAD_ERROR and the subscription is removed, so a later load can add a fresh
        // one. The subscription is registered under the item id and this presenter's tag, the same
        // pair that the subscriptionExistsForScreen check uses.
        downloadItemInteractor.observeProgress(itemId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { viewState.showDownloadProgress(itemId, 0f, ItemViewModel.PROGRESS_COMPLETE) }
            .subscribe(
                { viewState.showDownloadProgress(it.first, it.second, it.third) },
                {
                    DebugUtil.printStackTrace(it)
                    viewState.showDownloadProgress(itemId, 0f, ItemViewModel.PROGRESS_DOWNLOAD_ERROR)
                    downloadItemInteractor.removeSubscription(itemId, presenterTag)
                }
            ).let { downloadItemInteractor.addSubscription(itemId, it.connect(), presenterTag) }
    }
}
