/*
 * Drives the video item detail screen: it loads the item, prepares and controls an
 * ExoPlayer-backed player, and keeps progress, statistics, inventory and download buttons in step
 * with playback. initScreen fetches the item from the network when online, otherwise from the
 * database, then fills the view and calls initPlayer, seeking to the saved position. playVideo and
 * pauseVideo are the two state switches: starting playback turns on screen-keeping, audio focus
 * and periodic collection, and pausing undoes them and saves progress. lastProgress and the
 * currentVideo*InMillis fields are shared between loading, saving and statistics. Detaching the
 * view pauses and stores progress before the player is sent to background.
 */
package ru.talsalor.component.itemdetail.screens.video

import com.github.terrakok.cicerone.Router
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import io.jaldafen.android.Carrot
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import moxy.InjectViewState
import ru.talsalor.TalsalorApp
import ru.talsalor.component.itemdetail.common.ExoPlayerViewManager
import ru.talsalor.data.model.db.StatBundleDbModel
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.domain.RelatedItemModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.domain.interactors.interfaces.InventoryInteractor
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.domain.interactors.interfaces.StatisticsInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.domain.usecases.items.interfaces.GetItemDetailUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.environment.billing.BillingInteractor
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.extension.safeLet
import ru.talsalor.extension.setVisible
import ru.talsalor.other.item.interfaces.ItemScreenRouter
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.other.util.UiUtil
import ru.talsalor.other.util.UserUtils
import ru.talsalor.presentation.global.BasePresenter
import ru.talsalor.presentation.global.ErrorType

@InjectViewState
class VideoDetailPresenter(
        private val itemId: Int,
        private var itemType: ItemType = ItemType.VIDEO,
        private var itemSubType: ItemSubType = ItemSubType.FULL,
        private var itemModel: ItemViewModel?,
        private val progressInteractor: ProgressInteractor,
        private val getItemDetailUseCase: GetItemDetailUseCase,
        val downloadItemInteractor: DownloadItemInteractor,
        private val billingInteractor: BillingInteractor,
        val itemScreenRouter: ItemScreenRouter,
        private val inventoryInteractor: InventoryInteractor,
        private val networkStateReceiver: NetworkStateReceiver,
        private val statisticsInteractor: StatisticsInteractor,
        val router: Router,
        resourcesRepository: ResourcesRepository,
        analyticsInteractor: AnalyticsInteractor,
        settings: Settings
) : BasePresenter<VideoDetailView>(resourcesRepository, analyticsInteractor, settings) {

    /**
     * Read when the fragment resumes to reopen the fullscreen dialog and to choose between opening
     * and closing it; the presenter itself never writes it.
     */
    var isExoPlayerFullscreen: Boolean = false
    var playerInstance: ExoPlayerViewManager? = null

    /**
     * Held weakly so the presenter does not keep the player view alive; refreshed by the view
     * through internalUpdatePlayerViewReference before each player setup.
     */
    var playerViewReference: WeakReference<PlayerView?>? = null
    private var currentVideoInfoDisposable: Disposable? = null
    private var statisticDisposable: Disposable? = null

    /**
     * Set on the first play and never cleared; saveLastOpenedItemToSettings records this item only
     * when it is true.
     */
    private var isVideoPlayed: Boolean = false
    /**
     * Set only by a transient audio focus loss, so that regaining focus resumes playback just
     * once.
     */
    var playOnAudioFocus: Boolean = false

    /**
     * Position and duration in milliseconds, null until set from outside; progress saving and the
     * statistics bundle skip their work while they are unknown.
     */
    var currentVideoDurationInMillis: Double? = null
    var currentVideoPositionInMillis: Double? = null

    /**
     * Playback position in milliseconds used as the seek target when the player is set up; written
     * both from the loaded progress percent and on each progress save.
     */
    private var lastProgress: Long = 0

    private var itemIsInInventory: Boolean = false

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        internalUpdatePlayerViewReference()
        initScreen()
    }

    /**
     * Re-attaching rebuilds the player at lastProgress, so playback resumes where the last pause
     * saved it.
     */
    override fun attachView(view: VideoDetailView?) {
        super.attachView(view)

        itemModel?.let {
            initPlayer(it, lastProgress)
        }
        playerInstance?.goToForeground()
    }

    /**
     * Pausing first stops playback and statistics and saves the current position while the view is
     * still attached.
     */
    override fun detachView(view: VideoDetailView?) {
        pauseVideo()
        saveLastOpenedItemToSettings()
        super.detachView(view)

        viewState.dismissFullscreenPlayerDialog()
        playerInstance?.goToBackground()
    }

    /**
     * Releases the manager returned for the current item.
     */
    override fun onDestroy() {
        super.onDestroy()

        itemModel?.let {
            ExoPlayerViewManager.getInstance(it, settings).releaseVideoPlayer()
        }
        viewState.stopKeepingScreenOn()
        stopCollectStatistics()
        viewState.abandonAudioFocus()
    }

    /**
     * Playback needs either a connection or an offline source; otherwise the error offers a retry
     * that runs this check again.
     */
    fun onPlayButtonClick() {
        if (!networkStateReceiver.isInternetAvailable()
                && playerInstance?.offlineSourceExists() != true) {
            viewState.showError(ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION, action = {
                onPlayButtonClick()
            })
        } else {
            // The event is sent only when Carrot reports it is initialised.
            if (Carrot.isInit()) {
                Carrot.trackEvent("Play_video", "{ \"itemId\" : $itemId }")
            }
            playVideo()
        }
    }

    fun onFragmentResume() {
        if (isExoPlayerFullscreen) {
            viewState.openFullscreenPlayerDialog()
        }
    }

    fun onRelatedItemClick(item: RelatedItemModel) {
        sendItemRelatedTypeClickedAnalyticsEvent(item.id, item.type, ItemSubType.getEnumFromBoolean(item.isSummary))
        itemScreenRouter.showItemCard(
                router, item.id, item.type, ItemSubType.getEnumFromBoolean(item.isSummary)
        )
    }

    fun onRefreshSwiped() {
        initScreen()
    }

    fun onPauseButtonClick() {
        playerInstance ?: return
        pauseVideo()
    }

    /**
     * Offer id falls back to -1 and email to an empty string when absent, as in the other
     * analytics events.
     */
    fun onShareButtonClick() {
        itemModel ?: return

        val offerId = settings.currentOfferModel?.id ?: -1
        connect(analyticsInteractor.onItemShareClicked(itemId, offerId, settings.accountUser?.email
                ?: "")
                .subscribe())

        val itemShareLink = UserUtils.generateShareLink(itemModel!!.id, settings)
        viewState.shareItem(itemShareLink)
    }

    /**
     * Jumps back 15 s, clamped at zero: at 10000 ms it seeks to 0, at 40000 ms to 25000.
     */
    fun onRewindButtonClick() {
        playerViewReference?.get()?.player?.let {
            val seekDurationInMs = 15000L
            it.seekTo(if (it.currentPosition - seekDurationInMs < 0) 0
            else it.currentPosition - seekDurationInMs)
        }
    }

    /**
     * Jumps ahead 15 s, clamped to the item length, which is in seconds and scaled by 1000: with
     * 120 s and position 110000 ms the target 125000 exceeds 120000, so it seeks to 120000.
     */
    fun onForwardButtonClick() {
        val totalDuration = itemModel?.totalFilesDuration ?: 0.1

        playerViewReference?.get()?.player?.let {
            val seekDurationInMs = 15000L
            it.seekTo(if (it.currentPosition + seekDurationInMs > totalDuration * 1000) (totalDuration * 1000).toLong()
            else it.currentPosition + seekDurationInMs)
        }
    }

    fun onFullscreenButtonClick() {
        if (!isExoPlayerFullscreen) {
            viewState.openFullscreenPlayerDialog()
        } else {
            viewState.closeFullscreenPlayerDialog()
        }
    }

    /**
     * Resumes only if playback was paused by a transient loss, then clears the flag so a later
     * gain does not restart it.
     */
    fun onAudioFocusGain() {
        if (playOnAudioFocus) playVideo()
        playOnAudioFocus = false
    }

    /**
     * Focus is kept, not abandoned, so the system can return it and trigger onAudioFocusGain.
     */
    fun onAudioFocusLossTransient() {
        playOnAudioFocus = true
        pauseVideo(abandonAudioFocus = false)
    }

    fun onAudioFocusLoss() {
        playOnAudioFocus = false
        pauseVideo(abandonAudioFocus = false)
    }

    private fun sendItemCardShownAnalyticsEvent() {
        val offerId = settings.currentOfferModel?.id ?: -1
        connect(analyticsInteractor.onItemCardShown(itemId, itemType.value, itemSubType.value, offerId, settings.accountUser?.email
                ?: "")
                .subscribe())
    }

    private fun sendItemRelatedTypeClickedAnalyticsEvent(itemId: Int, itemType: ItemType, itemSubType: ItemSubType) {
        val offerId = settings.currentOfferModel?.id ?: -1
        connect(analyticsInteractor.onItemRelatedTypeClicked(itemId, itemType.value, itemSubType.value, offerId, settings.accountUser?.email
                ?: "")
                .subscribe())
    }

    /**
     * Loads the item and rebuilds the whole screen; used on first attach and on pull-to-refresh.
     */
    private fun initScreen() {
        viewState.initToolbar(itemType, itemSubType)
        viewState.showRefreshProgress(true)

        connect(getItemDetailUseCase.execute(
                itemId,
                itemType,
                if (networkStateReceiver.isInternetAvailable()) SourceType.NET else SourceType.DB,
                itemModel
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ itemDetailModel ->
                    viewState.showRefreshProgress(false)
                    // Only the first result is used; an empty list or a null model falls to the
                    // else branch.
                    if (itemDetailModel.firstOrNull()?.itemModel != null) {
                        viewState.showInternetNotAvailableScreen(false)

                        itemModel = itemDetailModel.first().itemModel
                        val itemLastProgressPercent = itemDetailModel.first().itemProgress.firstOrNull()?.percent ?: 0.0
                        val totalDuration = itemModel?.totalFilesDuration ?: 0.1

                        // Converts the saved percent into a millisecond position: 600 s at 25%
                        // gives 600000 * 0.25 = 150000 ms.
                        lastProgress = ((totalDuration * 1000) * (itemLastProgressPercent / 100)).toLong()
                        itemIsInInventory = itemDetailModel.first().itemModel!!.purchased

                        // Type and subtype are replaced by the loaded values, so the toolbar is
                        // set up a second time with them.
                        itemType = itemDetailModel.first().itemModel!!.type
                        itemSubType = itemDetailModel.first().itemModel!!.subType
                        viewState.initToolbar(itemType, itemSubType)

                        viewState.initScreen(itemDetailModel.first().itemModel!!, itemDetailModel.first().itemCategories)

                        sendItemCardShownAnalyticsEvent()

                        viewState.initFullscreenDialogForPlayer()
                        initPlayer(itemDetailModel.first().itemModel!!, lastProgress)
                    } else {
                        // The no-connection screen is shown only when the device is offline;
                        // online failures just hide it.
                        if (networkStateReceiver.isInternetAvailable()) viewState.showInternetNotAvailableScreen(false)
                        else viewState.showInternetNotAvailableScreen(true)
                    }
                }, {
                    viewState.showRefreshProgress(false)
                    if (networkStateReceiver.isInternetAvailable()) viewState.showInternetNotAvailableScreen(false)
                    else viewState.showInternetNotAvailableScreen(true)
                }))
    }

    /**
     * Hides the mini player and records that the user did not close it, then requests audio focus
     * before starting playback.
     */
    private fun playVideo() {
        viewState.startKeepingScreenOn()
        settings.saveIsUserCloseMiniPlayer(false)
        viewState.changeMiniPlayerBottomSheetVisibility(false)
        isVideoPlayed = true

        viewState.requestAudioFocus()

        // An item not yet in the inventory is added to it when first played.
        if (!itemIsInInventory) itemModel?.let { putItemToPurchases(it) }

        playerInstance?.player?.playWhenReady = true

        startCollectStatistics()
    }

    /**
     * Audio focus callbacks pass false so focus is kept and can come back; user pauses and
     * detaching abandon it.
     */
    private fun pauseVideo(abandonAudioFocus: Boolean = true) {
        playerInstance?.player?.playWhenReady = false

        stopCollectStatistics()

        if (abandonAudioFocus) viewState.abandonAudioFocus()
        viewState.stopKeepingScreenOn()
        saveCurrentVideoProgress()
    }

    /**
     * Each subscription is created only when none is active, so repeated play calls do not start
     * duplicate timers.
     */
    private fun startCollectStatistics() {
        if (currentVideoInfoDisposable == null || currentVideoInfoDisposable!!.isDisposed) {
            // Every 600 ms on the main thread asks the view to refresh the current video info;
            // errors are ignored.
            currentVideoInfoDisposable = Observable.interval(600, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        viewState.internalUpdateCurrentVideoInfo()
                    }, {

                    })
        }

        if (statisticDisposable == null || statisticDisposable!!.isDisposed) {
            // The supplier is called for each bundle, so it always reads the latest position and
            // duration.
            statisticDisposable = statisticsInteractor.startCollecting({ getStatisticsBundle() }, 120)
                    .subscribe({

                    }, {
                        DebugUtil.printStackTrace(it)
                    })
        }
    }

    /**
     * Disposing and nulling both subscriptions lets the next startCollectStatistics create fresh
     * ones.
     */
    private fun stopCollectStatistics() {
        if (currentVideoInfoDisposable != null && !currentVideoInfoDisposable!!.isDisposed) currentVideoInfoDisposable?.dispose()
        currentVideoInfoDisposable = null

        if (statisticDisposable != null && !statisticDisposable!!.isDisposed) statisticDisposable?.dispose()
        statisticDisposable = null
    }

    /**
     * Progress is position over duration as a percent, clamped to 0..100: 30000 ms of 120000 ms
     * gives 25.0.
     */
    private fun getStatisticsBundle(): StatBundleDbModel? {
        return safeLet(itemModel?.id, currentVideoPositionInMillis, currentVideoDurationInMillis)
        { audiobookId, videoPersent, duration ->
            val progress = ((videoPersent / duration) * 100).coerceIn(0.0, 100.0)
            StatBundleDbModel(
                    itemId = audiobookId,
                    itemType = ItemType.VIDEO.value,
                    itemPercent = progress
            )
        }
    }

    private fun internalUpdatePlayerViewReference() {
        viewState.internalUpdatePlayerViewReference()
    }

    /**
     * Steps run in order: fetch the manager, refresh the weak view reference, prepare the player
     * with that view, then seek, so the seek and listener reach the player attached to the view.
     */
    private fun initPlayer(currentItem: ItemViewModel, position: Long) {
        playerInstance = ExoPlayerViewManager.getInstance(currentItem, settings)

        internalUpdatePlayerViewReference()

        playerInstance?.prepareExoPlayer(TalsalorApp.getInstance().applicationContext, playerViewReference?.get())

        playerViewReference?.get()?.player?.seekTo(position)

        playerViewReference?.get()?.player?.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)

                // STATE_ENDED is checked first, so a finished video stops keeping the screen on
                // even while playWhenReady is still true.
                when {
                    playbackState == Player.STATE_ENDED -> {
                        viewState.stopKeepingScreenOn()
                    }
                    playWhenReady -> {
                        viewState.startKeepingScreenOn()
                    }
                }
            }
        })
    }

    private fun saveLastOpenedItemToSettings() {
        if (isVideoPlayed) {
            settings.saveLastItemType(ItemType.VIDEO)
            settings.putLastOpenedItemIdForType(ItemType.VIDEO, itemId)
        }
    }

    fun onBackPressed() {
        router.exit()
    }

    /**
     * Shows the download card and hides the action button when the file is already on the device,
     * then hands all button wiring to UiUtil with this presenter's callbacks.
     */
    fun initButtons(itemModel: ItemViewModel, actionButton: WeakReference<MaterialButton>?, wishlistButton: WeakReference<MaterialButton>?,
                    downloadControlCard: WeakReference<MaterialCardView>?) {
        downloadControlCard?.get()?.setVisible(true)

        if (downloadItemInteractor.isItemFileDownloaded(itemModel)) {
            actionButton?.get()?.setVisible(false)
        }

        UiUtil.initButtons(
                buttonColor = accentColor,
                itemData = itemModel,
                downloadButton = actionButton,
                wishlistButton = wishlistButton,
                paramsButton = null,
                downloadItemInteractor = downloadItemInteractor,
                buyBook = ::buyBook,
                onPurchaseComplete = { item, actionButton, wishlistButton, success, pending ->
                    onPurchaseComplete(item, actionButton, wishlistButton, downloadControlCard, success, pending)
                },
                putItemToPurchases = ::putItemToPurchases,
                putItemToWishlist = ::putItemToWishlist,
                removeItemFromWishlist = ::removeItemFromWishlist,
                downloadBook = ::downloadBook,
                openItem = ::openItem,
                needToSubscribe = true,
                disposableManager = disposableManager,
                networkStateReceiver = networkStateReceiver,
                analyticsInteractor = analyticsInteractor,
                updateProgress = ::updateProgress,
                progressViewVisibility = ::setProgressViewVisibility,
                presenterTag = presenterTag,
                onSuccess = {
                    actionButton?.get()?.setVisible(false)
                },
                onError = { onDownloadError(itemModel.id, it) }
        )
    }

    /**
     * The second value is the progress and the third its type string; both are stored on the model
     * before the view is updated.
     */
    private fun updateProgress(it: Triple<Int, Float, String>) {
        itemModel?.downloadOrUnzipProgressType = it.third
        itemModel?.downloadOrUnzipProgress = it.second
        viewState.updateProgress(it)
    }

    private fun setProgressViewVisibility(it: Boolean) {
        viewState.setProgressViewVisibility(it)
    }

    /**
     * Only no-free-space and no-connection errors are shown; the latter offers a retry that
     * downloads the item again.
     */
    private fun onDownloadError(itemId: Int, it: String) {
        when (ErrorType.getEnumFromString(it)) {
            ErrorType.NO_FREE_SPACE -> viewState.showError(ErrorType.NO_FREE_SPACE)
            ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION -> {
                viewState.showError(ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION, action = {
                    downloadItemInteractor.downloadItem(itemId)
                })
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Buttons are rebuilt after any purchase result, and the download starts only for a completed,
     * non-pending purchase.
     */
    private fun onPurchaseComplete(
            itemViewModel: ItemViewModel,
            actionButton: WeakReference<MaterialButton>?,
            wishlistButton: WeakReference<MaterialButton>?,
            downloadControlCard: WeakReference<MaterialCardView>?,
            success: Boolean,
            pending: Boolean
    ) {
        initButtons(itemViewModel, actionButton, wishlistButton, downloadControlCard)

        if (success && !pending) {
            downloadBook(itemViewModel.id)
        }
    }

    /**
     * The view runs the purchase flow with the billing interactor and the given callbacks.
     */
    private fun buyBook(googleId: String, onCancelled: () -> Unit, onSuccess: (isSuccess: Boolean) -> Unit, disposableManager: DisposableManager) {
        viewState.buyBook(billingInteractor, googleId, onCancelled, onSuccess, disposableManager)
    }

    /**
     * The inventory calls in this and the next two methods differ only in action type; each runs
     * on the io scheduler, registers with connect and only logs failures.
     */
    private fun putItemToPurchases(itemModel: ItemViewModel) {
        connect(inventoryInteractor.execute(
                itemId = itemModel.id,
                googleId = itemModel.inAppId,
                itemType = itemModel.type,
                actionType = InventoryInteractor.ActionType.PUT_TO_INVENTORY, itemModelForAnalytics = itemModel
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { DebugUtil.printStackTrace(it) }))
    }

    private fun putItemToWishlist(itemModel: ItemViewModel) {
        connect(inventoryInteractor.execute(
                itemId = itemModel.id,
                googleId = itemModel.inAppId,
                itemType = itemModel.type,
                actionType = InventoryInteractor.ActionType.PUT_TO_WISHLIST, itemModelForAnalytics = itemModel
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { DebugUtil.printStackTrace(it) }))
    }

    private fun removeItemFromWishlist(itemModel: ItemViewModel) {
        connect(inventoryInteractor.execute(
                itemId = itemModel.id,
                googleId = itemModel.inAppId,
                itemType = itemModel.type,
                actionType = InventoryInteractor.ActionType.REMOVE_FROM_WISHLIST, itemModelForAnalytics = itemModel
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { DebugUtil.printStackTrace(it) }))
    }

    private fun openItem(itemModel: ItemViewModel) {
        itemScreenRouter.openItem(itemModel)
    }

    private fun downloadBook(itemId: Int) {
        downloadItemInteractor.downloadItem(itemId)
    }

    /**
     * Saves position and percent unless the position equals the last saved one; the item length in
     * seconds is scaled by 1000, so 150000 ms of 600 s gives 25.0, and the timestamp is in
     * seconds.
     */
    private fun saveCurrentVideoProgress() {
        // An unknown position is not saved.
        val location = currentVideoPositionInMillis ?: return
        if (currentVideoPositionInMillis != lastProgress.toDouble()) {
            lastProgress = location.toLong()
            val progress = (location / ((itemModel?.totalFilesDuration
                    ?: 0.1) * 1000)) * 100
            connect(
                    progressInteractor
                            .saveProgressForItem(
                                    ItemProgressModel(
                                            itemId = itemId,
                                            itemType = ItemType.VIDEO.value,
                                            percent = progress,
                                            location = location,
                                            updatedAt = System.currentTimeMillis() / 1000))
                            .subscribeOn(Schedulers.io())
                            .subscribe({ }, { DebugUtil.printStackTrace(it) })
            )
        }
    }

}
