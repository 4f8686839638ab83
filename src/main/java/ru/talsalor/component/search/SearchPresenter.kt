/*
 * Drives the search screen: each change of the query text runs the search use case on the io
 * scheduler, marks every returned item as downloaded or downloading, and hands the resulting group
 * to the view on the main thread. For each item it attaches a download-progress subscription,
 * registered with the download interactor under this presenter's tag, so progress, completion and
 * errors reach the view. Context-menu actions for wishlist, archive, inventory and file deletion
 * run interactor calls in the background and then change flags on the same ItemViewModel instance
 * the view was given. Clicks route through ItemScreenRouter or the Cicerone Router, and the back
 * handler only takes focus away from the search field.
 */
package ru.talsalor.component.search

import android.os.Handler
import android.os.Looper
import android.view.View

import com.github.terrakok.cicerone.Router

import io.jaldafen.android.Carrot
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

import moxy.InjectViewState

import org.json.JSONObject

import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.domain.interactors.interfaces.MyCollectionInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.domain.usecases.items.interfaces.SearchItemsUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.other.item.interfaces.ItemScreenRouter
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.presentation.global.BasePresenter
import ru.talsalor.presentation.global.ErrorType

@InjectViewState
class SearchPresenter(
    private val searchItemsUseCase: SearchItemsUseCase,
    private val myCollectionInteractor: MyCollectionInteractor,
    val downloadItemInteractor: DownloadItemInteractor,
    private val itemScreenRouter: ItemScreenRouter,
    private val networkStateReceiver: NetworkStateReceiver,
    private val router: Router,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings
) : BasePresenter<SearchView>(resourcesRepository, analyticsInteractor, settings) {
    
    private var observeInternetDisposable: Disposable? = null
    /**
     * Public, but this class only ever resets it to false, in onSearchFieldFocusChanged.
     */
    var scrollPositionCorrected = false
    private var searchFieldHasFocus = false
    /**
     * Bound to the main looper; it delays the search-request tracking call so that it can be
     * cancelled while the user is still typing.
     */
    private val searchHandler = Handler(Looper.getMainLooper())
    
    /**
     * Kept so that onCategoryClick can pass the query on to the items list screen.
     */
    private var currentSearchRequest = ""
    
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        if (Carrot.isInit()) {
            Carrot.trackEvent("location", "{ \"location\" : \"search\"}")
        }
        val disclaimerDescription =
            resourcesRepository.getString(R.string.search_7_only_offline_search_description)
        // offerId falls back to -1 when there is no account user or the user has no offerId.
        viewState.initScreen(settings.accountUser?.offerId ?: -1, disclaimerDescription)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    
    fun getInternetAvailable(): Boolean = networkStateReceiver.isInternetAvailable()
    
    fun onSearchRequestChanged(searchRequest: String) {
        // Clearing every pending callback cancels the tracking post of the previous keystroke, so
        // only text left unchanged for 3 seconds is tracked: typing "ab" and then "abc" within 3
        // seconds sends only "abc".
        searchHandler.removeCallbacksAndMessages(null)
        if (Carrot.isInit()) {
            searchHandler.postDelayed({
                // JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes,
                // so any query still yields a valid JSON payload.
                Carrot.trackEvent("search_request", "{ \"text\" : ${JSONObject.quote(searchRequest)}} ")
            }, 3000L)
        }
        currentSearchRequest = searchRequest
        // Runs before the new subscriptions are connected, so whatever it clears never includes
        // this request's own search or empty check.
        disconnectAll()
        val disposable = searchItemsUseCase.execute(query = searchRequest, contentType = ContentType.SEARCH)
            .subscribeOn(Schedulers.io())
            .map {content ->
                content.items.forEach {
                    // The contains check keeps ids unique in currentList across repeated searches;
                    // like the rest of this map block, it runs on an io thread.
                    if (!currentList.contains(it.id)) currentList.add(it.id)
                    // Guarded by the (itemId, presenterTag) lookup, so an item that appears in
                    // several searches still gets only one progress subscriber from this
                    // presenter.
                    if (downloadItemInteractor.subscriptionExistsForScreen(it.id, presenterTag).not())
                    initDownloadSubscriber(it.id)

                    // Download state is read off the main thread, before the list reaches the
                    // view.
                    it.downloaded = downloadItemInteractor.isItemFileDownloaded(it)
                    it.downloading = downloadItemInteractor.isItemDownloading(it.id)
                }
                // Downloaded and downloading items go first
                if (content.contentType != ContentType.LAST_CONSUMED_ITEMS) content.items = content.items.sortedByDescending { it.downloaded || it.downloading}
                content}
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.clearAdapter() }
            .subscribe({ groupModel ->
                viewState.updateGroup(groupModel)
            }, {
                DebugUtil.printStackTrace(it)
            })
        connect(disposable)

        // After 5 seconds on the main thread, the view is asked to check whether the adapter is
        // still empty.
        val emptyCheckDisposable = Completable.timer(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe{viewState.checkEmptyAdapter()}
        connect(emptyCheckDisposable)
    }

    fun onItemClick(itemModel: ItemViewModel, openItem: Boolean) {
        // true opens the item itself; false shows its card and passes the full model along.
        if (openItem) {
            itemScreenRouter.openItem(itemModel)
        } else {
            itemScreenRouter.showItemCard(
                router = router,
                itemId = itemModel.id,
                itemType = itemModel.type,
                itemSubType = itemModel.subType,
                itemModel = itemModel
            )
        }
    }
    
    fun onCategoryClick(id: Int, contentType: ContentType, title: String) {
        // The current query travels with the category, so the list screen can be scoped to what
        // was searched.
        router.navigateTo(Screens.ItemsList(id, contentType, currentSearchRequest, title))
    }
    
    fun onParamsButtonClick(itemModel: ItemViewModel, view: WeakReference<View>) {
        // The callbacks are bound method references to this presenter, and the anchor view is held
        // only weakly.
        viewState.showContextMenuForItem(
            itemModel,
            view,
            ::addItemToWishlist,
            ::addItemToArchive,
            ::removeItemFromWishlist,
            ::removeItemFromArchive,
            ::removeItemFromInventory,
            ::deleteFile,
            ::showItemCard,
            downloadItemInteractor
        )
    }
    
    fun startDownloadBook(itemId: Int) {
        downloadItemInteractor.downloadItem(itemId)
    }
    fun stopDownloadBook(itemId: Int) {
        downloadItemInteractor.cancelDownload(itemId)
    }

    private val currentList = mutableListOf<Int>()
    
    fun getSearchHandler() = searchHandler
    
    fun onSearchFieldFocusChanged(hasFocus: Boolean) {
        searchFieldHasFocus = hasFocus
        // A focus change invalidates any earlier scroll correction, so the flag starts over.
        scrollPositionCorrected = false
    }
    
    fun onBackPressed(): Boolean {
        // Returns true when the press was consumed by clearing search focus, and false to let the
        // caller handle back.
        var result = false
        if (searchFieldHasFocus) {
            viewState.setSearchFieldFocused(false)
            result = true
        }
        return result
    }
    
    private fun addItemToArchive(filesPath: String, itemModel: ItemViewModel) {
        val disposable = myCollectionInteractor
            .deleteItemFromDeviceAndAddItToArchive(filesPath, itemModel, downloadItemInteractor)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // On success both flags are set; on failure only archived is reverted.
                itemModel.purchased = true
                itemModel.archived = true
            }, {
                DebugUtil.printStackTrace(it)
                itemModel.archived = false
            })
        connect(disposable)
    }
    
    private fun addItemToWishlist(itemModel: ItemViewModel) {
        val disposable = myCollectionInteractor.addItemToWishlist(itemModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                itemModel.inWishlist = true
            }, {
                DebugUtil.printStackTrace(it)
                // On failure inWishlist is forced to false.
                itemModel.inWishlist = false
            })
        connect(disposable)
    }
    
    private fun removeItemFromWishlist(itemModel: ItemViewModel) {
        val disposable = myCollectionInteractor.removeItemFromWishlist(itemModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                itemModel.inWishlist = false
            }, {
                DebugUtil.printStackTrace(it)
            })
        connect(disposable)
    }
    
    private fun removeItemFromArchive(itemModel: ItemViewModel) {
        val disposable = myCollectionInteractor.removeItemFromArchiveAndAddItToMyCollection(itemModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                itemModel.archived = false
            }, {
                DebugUtil.printStackTrace(it)
            })
        connect(disposable)
    }
    
    /**
     * Subscribes to one item's progress stream, maps each progress tuple, completion or error to
     * updateItemDownloadProgress, and registers the disposable with the interactor.
     */
    private fun initDownloadSubscriber(itemId: Int) {
        val disposable = downloadItemInteractor
            .observeProgress(itemId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnCancel {
                // On cancellation the view shows the error state and the registration is dropped,
                // so a later search can attach a fresh subscriber.
                viewState.updateItemDownloadProgress(itemId, 0f, ItemViewModel.PROGRESS_DOWNLOAD_ERROR)
                downloadItemInteractor.removeSubscription(itemId, presenterTag)
            }
            .doOnComplete {
                viewState.updateItemDownloadProgress(itemId, 0f, ItemViewModel.PROGRESS_COMPLETE)
            }
            .subscribe({ (id, progress, progressMessage) ->
                viewState.updateItemDownloadProgress(id, progress, progressMessage)
            }, {
                // The error message is mapped to an ErrorType, and only two types surface an error
                // to the user; any other error just resets progress below.
                when (ErrorType.getEnumFromString(it.message)) {
                    ErrorType.NO_FREE_SPACE -> viewState.showError(ErrorType.NO_FREE_SPACE)
                    ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION -> {
                        viewState.showError(ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION) {
                            // The retry action restarts the download of the same item.
                            downloadItemInteractor.downloadItem(itemId)
                        }
                    }
                    else -> {}
                }
                
                viewState.updateItemDownloadProgress(itemId, 0f, ItemViewModel.PROGRESS_DOWNLOAD_ERROR)
                downloadItemInteractor.removeSubscription(itemId, presenterTag)
                // Resubscribes after the error, so later download attempts of this item still
                // report progress.
                initDownloadSubscriber(itemId)
            })
        // Registered under itemId and presenterTag, the same pair that subscriptionExistsForScreen
        // and removeSubscription are given.
        downloadItemInteractor.addSubscription(itemId, disposable.connect(), presenterTag)
    }
    
    private fun showItemCard(itemModel: ItemViewModel) {
        // This card variant omits itemModel, unlike the one in onItemClick.
        itemScreenRouter.showItemCard(
            router = router,
            itemId = itemModel.id,
            itemType = itemModel.type,
            itemSubType = itemModel.subType
        )
    }
    
    private fun removeItemFromInventory(filesPath: String, itemModel: ItemViewModel) {
        // Local files are removed with an empty completion callback, so the flags and subscription
        // stay as they are here, unlike in deleteFile.
        myCollectionInteractor.deleteItemFromDevice(
            filesPath,
            itemModel,
            downloadItemInteractor
        ) {}
        
        // Only non-RETAIL builds also remove the item from the inventory; RETAIL builds send only
        // a progress update for the item to the view.
        if (BuildConfig.TALSALOR_BUILD_TYPE != TalsalorBuildType.RETAIL) {
            val disposable = myCollectionInteractor.removeItemFromInventory(itemModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    itemModel.purchased = false
                }, {
                    DebugUtil.printStackTrace(it)
                })
            connect(disposable)
        } else {
            viewState.updateItemDownloadProgress(itemModel.id, 0f, "3")
        }
    }
    
    private fun deleteFile(filesPath: String, itemModel: ItemViewModel) {
        // Once deletion completes, the progress subscription is dropped and recreated so a later
        // download is tracked afresh, and then the flags are reset and the item is redrawn.
        myCollectionInteractor.deleteItemFromDevice(filesPath, itemModel, downloadItemInteractor) {
            downloadItemInteractor.removeSubscription(itemModel.id, presenterTag)
            initDownloadSubscriber(itemModel.id)
            itemModel.downloaded = false
            itemModel.downloading = false
            viewState.updateItem(itemModel)
        }
    }
}
