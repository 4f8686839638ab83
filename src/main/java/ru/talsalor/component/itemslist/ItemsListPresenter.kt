/*
 * Drives a screen that lists items of one content type. On first attach it sets up the action bar,
 * may load subcategories and send a location event, then loads the list. Inventory-like types are
 * read once from the local DB and sorted; test results show the items passed in; other types are
 * paged through ShowcaseItemsDataSource. Every shown item gets a download-progress subscription
 * registered under presenterTag, and these are dropped on refresh and destroy. Item actions run
 * through itemsListInteractor off the main thread, then update the item model, store its id in
 * settings.lastChangedItemId and push updateItem, which attachView uses to refresh that row.
 */
package ru.talsalor.component.itemslist

import androidx.paging.PagedList
import com.github.terrakok.cicerone.Router
import com.google.android.material.button.MaterialButton
import io.jaldafen.android.Carrot
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import moxy.InjectViewState
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.Screens
import ru.talsalor.component.showcase.common.ShowcaseItemsDataSource
import ru.talsalor.data.model.domain.FilterTypeModel
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.domain.interactors.interfaces.ItemsListInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.billing.BillingInteractor
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.other.MainThreadExecutor
import ru.talsalor.other.item.interfaces.ItemScreenRouter
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.other.util.UiUtil
import ru.talsalor.other.util.UserUtils
import ru.talsalor.presentation.global.BasePresenter
import ru.talsalor.presentation.global.ErrorType

@InjectViewState
class ItemsListPresenter(
    private val extraId: Int,
    val contentType: ContentType,
    private val searchQuery: String,
    private val categoryName: String,
    private val subCategoryName: String,
    private val items: List<ItemViewModel>,
    private var filterTypes: List<FilterTypeModel>,
    val downloadItemInteractor: DownloadItemInteractor,
    private val itemsListInteractor: ItemsListInteractor,
    private val billingInteractor: BillingInteractor,
    private val itemScreenRouter: ItemScreenRouter,
    private val networkStateReceiver: NetworkStateReceiver,
    private val router: Router,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings
) : BasePresenter<ItemsListView>(resourcesRepository, analyticsInteractor, settings) {

    /**
     * True for the nine listed types. These are not paged: all except ITEMS_IN_TEST_RESULT are
     * loaded in one DB query. The flag is also passed to the view on every updateItems and
     * clearScreen call.
     */
    val isInventoryList: Boolean = contentType == ContentType.MY_BOOKS_AND_HYBRIDS ||
            contentType == ContentType.MY_AUDIOS || contentType == ContentType.MY_VIDEOS ||
            contentType == ContentType.MY_COURSES || contentType == ContentType.MY_DOCUMENTS ||
            contentType == ContentType.WISHLIST || contentType == ContentType.ARCHIVE ||
            contentType == ContentType.SEARCHED_ITEMS_IN_DB || contentType == ContentType.ITEMS_IN_TEST_RESULT

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The last argument is whether any filter is checked, computed only for the four listed
        // types; every other type passes null.
        viewState.initActionBar(contentType, categoryName, subCategoryName, when (contentType) {
            ContentType.ITEMS_BY_CATEGORY, ContentType.BESTSELLERS_BOOKS, ContentType.MOST_READABLE_BOOKS,
            ContentType.NEW_BOOKS -> filterTypes.any { it.checked }
            else -> null
        })

        when (contentType) {
            // loadSubCategories only starts an asynchronous request, so the event is sent right
            // away, not after subcategories arrive, and only when Carrot reports it is
            // initialised.
            ContentType.ITEMS_BY_CATEGORY -> loadSubCategories().also {
                if (Carrot.isInit())
                    Carrot.trackEvent(
                        "location",
                        "{ \"category\" : { \"category_id\": $extraId, \"category_name\": \"$categoryName\" } }"
                    )
            }
            ContentType.MOST_READABLE_BOOKS -> {
                if (Carrot.isInit())
                    Carrot.trackEvent(
                        "location",
                        "{ \"section\" : { \"section_name\": \"popular\" } }"
                    )
            }
            ContentType.NEW_BOOKS -> {
                if (Carrot.isInit())
                    Carrot.trackEvent(
                        "location",
                        "{ \"section\" : { \"section_name\": \"latest\" } }"
                    )
            }
            else -> {}
        }
        // Runs for every content type, after any subcategory request has been started.
        loadAndShowItemsList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Download-progress subscriptions live in downloadItemInteractor rather than
        // disposableManager, so they are removed here by this presenter's tag.
        downloadItemInteractor.removeAllSubscriptionsForScreen(presenterTag)
    }

    override fun attachView(view: ItemsListView) {
        super.attachView(view)
        // -1 means no item is recorded. Otherwise the item is reloaded by id, its download flags
        // are recomputed and its row is replaced. The id is not cleared, so each later attach
        // reloads the same item again.
        val lastChangedItemId = settings.lastChangedItemId
        if (lastChangedItemId != -1) {
            itemsListInteractor.getItemById(lastChangedItemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ items ->
                    items.firstOrNull()?.let { item ->
                        item.downloaded = downloadItemInteractor.isItemFileDownloaded(item)
                        item.downloading = downloadItemInteractor.isItemDownloading(item.id)
                        viewState.updateItem(item)
                    }
                }, { DebugUtil.printStackTrace(it) })
                .connect()
        }
    }

    /**
     * A refresh is a full reset (see reloadItemsList), not an incremental update.
     */
    fun onRefreshSwiped() = reloadItemsList()

    fun onBackPressed() {
        router.exit()
    }

    fun onFilterClicked() {
        // Each filter is copied, so edits made on the filter screen do not change this presenter's
        // filterTypes objects.
        router.navigateTo(
            Screens.ItemsFilter(
                extraId,
                contentType,
                filterTypes.map { it.copy() },
                categoryName,
                subCategoryName
            )
        )
    }

    fun onShareButtonClick() {
        // An extraId of -1 means no category; both analytics and the share link then get null.
        val categoryId: Int? = if (extraId == -1) null else extraId
        analyticsInteractor.onItemShareClicked(
            offerId = settings.currentOfferModel?.id ?: -1,
            userId = settings.accountUser?.email ?: "",
            categoryId = categoryId,
            contentType = contentType
        ).subscribe().connect()
        // The share sheet is opened only when a non-empty link is generated.
        UserUtils.generateShareLink(categoryId, settings, contentType).run {
            if (isNotEmpty())
                viewState.shareItem(this)
        }
    }

    fun onSubCategoryClicked(subCategoryId: Int, subCategoryName: String) {
        // Opens a new list of the same content type for the subcategory, keeping the parent
        // categoryName for the action bar.
        router.navigateTo(
            Screens.ItemsList(
                subCategoryId,
                contentType,
                categoryName = categoryName,
                subCategoryName = subCategoryName
            )
        )
    }

    fun onSubCategoryMenuClicked(categories: List<CategoryModel>) =
        router.navigateTo(Screens.ItemsSubCategories(categoryName, categories))

    private fun loadAndShowItemsList() {
        viewState.showRefreshProgress(true)
        // Captured once before loading, so the DB branch decides the empty and offline screens by
        // connectivity at the start of the load.
        val internetAvailable = networkStateReceiver.isInternetAvailable()
        if (contentType == ContentType.ITEMS_IN_TEST_RESULT) {
            // Test-result items come from the constructor. No request is made; the models are
            // updated in place and shown at once.
            items.forEach {
                // The check prevents a second progress subscription for an item that already has
                // one under this tag, for example when the same item appears again.
                if (!downloadItemInteractor.subscriptionExistsForScreen(it.id, presenterTag))
                    initDownloadSubscriber(it.id)
                it.downloaded = downloadItemInteractor.isItemFileDownloaded(it)
                it.downloading = downloadItemInteractor.isItemDownloading(it.id)
            }
            viewState.updateItems(isInventoryList, items)
            viewState.showRefreshProgress(false)

        } else {
            if (isInventoryList) {
                itemsListInteractor.getItemsListContent(
                    searchQuery = searchQuery,
                    contentType = contentType,
                    sourceType = SourceType.DB
                )
                    .subscribeOn(Schedulers.io())
                    .map { items ->
                        items.forEach {
                            if (!downloadItemInteractor.subscriptionExistsForScreen(it.id, presenterTag))
                                initDownloadSubscriber(it.id)
                            it.downloaded = downloadItemInteractor.isItemFileDownloaded(it)
                            it.downloading = downloadItemInteractor.isItemDownloading(it.id)
                        }
                        // Downloaded items come first, then the most recent first readProgress
                        // entry; items with no progress count as 0L and sort last. Example: A
                        // downloaded with no progress, B not downloaded at 500, C downloaded at
                        // 100 gives C, A, B.
                        items.sortedWith(compareByDescending<ItemViewModel> { it.downloaded }
                            .thenByDescending { it.readProgress.firstOrNull()?.updatedAt ?: 0L })
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ items ->
                        viewState.showRefreshProgress(false)
                        // A non-empty result is shown. An empty result online shows the empty
                        // screen. An empty result offline clears the list and shows the offline
                        // screen.
                        when {
                            items.isNotEmpty() -> {
                                viewState.showInternetNotAvailableScreen(false)
                                viewState.updateItems(isInventoryList, items)
                            }
                            internetAvailable -> {
                                viewState.showInternetNotAvailableScreen(false)
                                viewState.showEmptyScreen(contentType, searchQuery, internetAvailable)
                            }
                            else -> {
                                viewState.clearScreen(isInventoryList)
                                viewState.showInternetNotAvailableScreen(true)
                            }
                        }
                    }, {
                        // On a failed load, progress and the offline screen are hidden and the
                        // error is only logged; the list is left as it was.
                        viewState.showRefreshProgress(false)
                        viewState.showInternetNotAvailableScreen(false)
                        DebugUtil.printStackTrace(it)
                    })
                    .connect()
            } else {
                // The paged list delivers results and errors through the updateItems and showError
                // callbacks built in prepareItemsPagedList.
                viewState.updateItems(isInventoryList, prepareItemsPagedList())
            }
        }
    }

    private fun loadSubCategories() {
        // first(emptyList()) takes the first non-empty emission, or an empty list if the source
        // completes without one. In that case it.first() in the map throws, and the error only
        // reaches the log.
        itemsListInteractor.getCategoryById(extraId)
            .filter { it.isNotEmpty() }
            .first(emptyList())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.first().children }
            .subscribe({ subcat ->
                viewState.showSubCategories(
                    subcat.filter { it.count > 0 }
                )
            }, {
                // Failures are logged only, and no subcategories are shown.
                DebugUtil.printStackTrace(it)
            })
            .connect()
    }

    private fun reloadItemsList() {
        // Disposing first cancels pending loads, so they cannot push old results after the clear
        // below. Download subscriptions are kept in downloadItemInteractor and are removed
        // separately.
        disposableManager.dispose()
        downloadItemInteractor.removeAllSubscriptionsForScreen(presenterTag)
        viewState.clearScreen(isInventoryList)
        loadAndShowItemsList()
    }

    private fun prepareItemsPagedList(): PagedList<ItemViewModel> {
        val contentType = contentType
        // Only filters that are both active and checked are sent, by type.
        val filters = filterTypes.filter { it.active && it.checked }.map { it.type }
        // An error whose message equals the INTERNET_NOT_AVAILABLE code shows the offline screen.
        // Any other error shows the empty screen using connectivity checked at that moment.
        val showError: (Throwable) -> Unit = {
            viewState.showRefreshProgress(false)
            if (it.message == ErrorType.INTERNET_NOT_AVAILABLE.code)
                viewState.showInternetNotAvailableScreen(true)
            else
                viewState.showEmptyScreen(
                    contentType, searchQuery, networkStateReceiver.isInternetAvailable())
        }
        // An empty page leaves the screen as it is but still stops the refresh indicator. Every
        // received item gets a progress subscription if it has none yet.
        val updateItems: (List<ItemViewModel>) -> Unit = { items ->
            if (items.isNotEmpty()) {
                viewState.showInternetNotAvailableScreen(false)
                viewState.updateItems(isInventoryList, items)
            }
            viewState.showRefreshProgress(false)
            items.forEach {
                if (!downloadItemInteractor.subscriptionExistsForScreen(it.id, presenterTag))
                    initDownloadSubscriber(it.id)
                it.downloaded = downloadItemInteractor.isItemFileDownloaded(it)
                it.downloading = downloadItemInteractor.isItemDownloading(it.id)
            }
        }
        // The data source shares this presenter's disposableManager, so reloadItemsList also
        // cancels its pending requests.
        val dataSource = ShowcaseItemsDataSource(
            itemsListInteractor = itemsListInteractor,
            contentType = contentType,
            filterTypes = filters,
            onError = showError,
            id = extraId,
            searchQuery = searchQuery,
            disposableManager = disposableManager,
            updateListener = updateItems,
            networkStateReceiver = networkStateReceiver
        )

        // Pages and the first load are both 15 items, with no placeholders.
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(15)
            .setInitialLoadSizeHint(15)
            .build()

        // Results are delivered on the main thread. Each call creates a new cached thread pool for
        // fetching, so every reload builds its own pool.
        return PagedList.Builder(dataSource, config)
            .setNotifyExecutor(MainThreadExecutor())
            .setFetchExecutor(Executors.newCachedThreadPool())
            .build()
    }

    /**
     * Wires one row's buttons through UiUtil, passing this presenter's private actions as
     * callbacks. onPurchaseComplete calls it again with needToSubscribe set to false.
     */
    fun initButtons(
        itemModel: ItemViewModel,
        actionButton: WeakReference<MaterialButton>?,
        wishlistButton: WeakReference<MaterialButton>?,
        needToSubscribe: Boolean
    ) =
        UiUtil.initButtons(
            buttonColor = accentColor,
            itemData = itemModel,
            downloadButton = actionButton,
            wishlistButton = wishlistButton,
            paramsButton = null,
            downloadItemInteractor = downloadItemInteractor,
            buyBook = ::buyBook,
            onPurchaseComplete = ::onPurchaseComplete,
            putItemToPurchases = ::addItemToInventory,
            putItemToWishlist = ::addItemToWishlist,
            removeItemFromWishlist = ::removeItemFromWishlist,
            downloadBook = downloadItemInteractor::downloadItem,
            openItem = ::openItem,
            needToSubscribe = needToSubscribe,
            disposableManager = disposableManager,
            networkStateReceiver = networkStateReceiver,
            analyticsInteractor = analyticsInteractor,
            onError = ::onError,
            presenterTag = presenterTag
        )

    /**
     * The buttons are rebuilt for the item before the view is told the purchase result.
     */
    private fun onPurchaseComplete(
        itemViewModel: ItemViewModel,
        actionButton: WeakReference<MaterialButton>,
        wishlistButton: WeakReference<MaterialButton>?,
        success: Boolean,
        pending: Boolean
    ): Unit = initButtons(itemViewModel, actionButton, wishlistButton, false).also {
        viewState.onPurchaseComplete(itemViewModel, actionButton, wishlistButton, success, pending)
    }

    fun showItemCard(itemModel: ItemViewModel) {
        // The id is recorded before navigating, so the next attachView reloads this item's row.
        settings.lastChangedItemId = itemModel.id
        itemScreenRouter.showItemCard(
            router = router,
            itemId = itemModel.id,
            itemType = itemModel.type,
            itemSubType = itemModel.subType,
            itemModel = itemModel
        )
    }

    private fun addItemToInventory(itemModel: ItemViewModel) {
        // On success the item is marked purchased and its id recorded. On failure the error is
        // only logged and the model stays unchanged.
        itemsListInteractor.putItemToInventory(itemModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    settings.lastChangedItemId = itemModel.id
                    itemModel.purchased = true
                    viewState.updateItem(itemModel)
                },
                { DebugUtil.printStackTrace(it) }
            )
            .connect()
    }

    private fun addItemToWishlist(itemModel: ItemViewModel) {
        // Same pattern as addItemToInventory, but it sets inWishlist to true.
        itemsListInteractor.putItemToWishlist(itemModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    settings.lastChangedItemId = itemModel.id
                    itemModel.inWishlist = true
                    viewState.updateItem(itemModel)
                },
                { DebugUtil.printStackTrace(it) }
            )
            .connect()
    }

    private fun removeItemFromWishlist(itemModel: ItemViewModel) {
        // Same pattern as addItemToInventory, but it sets inWishlist to false.
        itemsListInteractor.removeItemFromWishlist(itemModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    settings.lastChangedItemId = itemModel.id
                    itemModel.inWishlist = false
                    viewState.updateItem(itemModel)
                },
                { DebugUtil.printStackTrace(it) }
            )
            .connect()
    }

    private fun addItemToArchive(filesPath: String, itemModel: ItemViewModel) {
        // The interactor deletes the files and archives the item. On success the model is marked
        // purchased and archived, with both download flags cleared.
        itemsListInteractor.deleteItemFromDeviceAndAddItToArchive(filesPath, itemModel, downloadItemInteractor)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    settings.lastChangedItemId = itemModel.id
                    itemModel.purchased = true
                    itemModel.archived = true
                    itemModel.downloaded = false
                    itemModel.downloading = false
                    viewState.updateItem(itemModel)
                },
                { DebugUtil.printStackTrace(it) }
            )
            .connect()
    }

    private fun removeItemFromArchive(itemModel: ItemViewModel) {
        // Moves the item back to the collection: archived is cleared and purchased stays true.
        itemsListInteractor.removeItemFromArchiveAndAddItToMyCollection(itemModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    settings.lastChangedItemId = itemModel.id
                    itemModel.purchased = true
                    itemModel.archived = false
                    viewState.updateItem(itemModel)
                },
                { DebugUtil.printStackTrace(it) }
            )
            .connect()
    }

    private fun removeItemFromInventory(filesPath: String, itemModel: ItemViewModel) {
        // The file is deleted in every build. RETAIL builds then only reset the row's download
        // progress and keep the inventory entry; other builds also remove the item from the
        // inventory.
        deleteFile(filesPath, itemModel)
        if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL)
            onDownloadStopped(itemModel.id)
        else
            itemsListInteractor.removeItemFromInventory(itemModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        settings.lastChangedItemId = itemModel.id
                        itemModel.purchased = false
                        itemModel.archived = false
                        viewState.updateItem(itemModel)
                    },
                    { DebugUtil.printStackTrace(it) }
                )
                .connect()
    }

    private fun onDownloadStopped(itemId: Int) =
        viewState.updateItemDownloadProgress(itemId, 0f, "-1")

    private fun openItem(itemModel: ItemViewModel) = itemScreenRouter.openItem(itemModel)

    /**
     * Purchases go through the view, which receives billingInteractor and the callbacks that
     * UiUtil supplies.
     */
    private fun buyBook(
        googleId: String,
        onCancelled: () -> Unit,
        onSuccess: (success: Boolean) -> Unit,
        disposableManager: DisposableManager
    ) = viewState.buyBook(
        billingInteractor,
        googleId,
        onCancelled,
        onSuccess,
        disposableManager
    )

    /**
     * The context menu gets this presenter's private actions as callbacks, so menu choices follow
     * the same update path as the row buttons.
     */
    fun onParamsButtonClick(itemModel: ItemViewModel, view: WeakReference<android.view.View>) =
        viewState.showContextMenuForItem(
            itemModel = itemModel,
            buttonViewReference = view,
            addItemToWishlist = ::addItemToWishlist,
            addItemToArchive = ::addItemToArchive,
            removeItemFromWishlist = ::removeItemFromWishlist,
            removeItemFromArchive = ::removeItemFromArchive,
            removeItemFromInventory = ::removeItemFromInventory,
            deleteFile = ::deleteFile,
            showItemCard = ::showItemCard,
            downloadItemInteractor = downloadItemInteractor,
            isInventoryList = isInventoryList
        )

    private fun initDownloadSubscriber(itemId: Int) {
        // Each emission is a triple of item id, progress and status, forwarded to the view. The
        // disposable is stored with addSubscription under presenterTag, which is how the existence
        // checks and removals find it.
        downloadItemInteractor.observeProgress(itemId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnCancel {
                // "3": download error
                viewState.updateItemDownloadProgress(itemId, 0f, "3")
                // After a cancellation the subscription is removed but not recreated, unlike the
                // error path below.
                downloadItemInteractor.removeSubscription(itemId, presenterTag)
            }
            .doOnComplete {
                // "2": download complete
                viewState.updateItemDownloadProgress(itemId, 0f, "2")
            }
            .subscribe(
                { viewState.updateItemDownloadProgress(it.first, it.second, it.third) },
                {
                    // Only NO_FREE_SPACE and INTERNET_NOT_AVAILABLE_WITH_ACTION are shown to the
                    // user. The second comes with a retry action that starts the download again.
                    when (ErrorType.getEnumFromString(it.message)) {
                        ErrorType.NO_FREE_SPACE -> viewState.showError(errorType = ErrorType.NO_FREE_SPACE)
                        ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION -> viewState.showError(
                            errorType = ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION
                        ) { downloadItemInteractor.downloadItem(itemId) }
                        else -> Unit
                    }
                    viewState.updateItemDownloadProgress(itemId, 0f, "3")
                    downloadItemInteractor.removeSubscription(itemId, presenterTag)
                    // The old subscription is removed first, then a new one is opened, so a later
                    // download of the same item still reports progress.
                    initDownloadSubscriber(itemId)
                }
            ).let { downloadItemInteractor.addSubscription(itemId, it.connect(), presenterTag) }
    }

    /**
     * Converts an error string from UiUtil into ErrorType before showing it.
     */
    private fun onError(errorType: String) = viewState.showError(ErrorType.getEnumFromString(errorType))

    private fun deleteFile(filesPath: String, itemModel: ItemViewModel) =
        itemsListInteractor.deleteItemFromDevice(filesPath, itemModel, downloadItemInteractor) {
            // The item's progress subscription is replaced with a new one, so a later download of
            // the deleted item starts with a fresh observer.
            downloadItemInteractor.removeSubscription(itemModel.id, presenterTag)
            initDownloadSubscriber(itemModel.id)
            settings.lastChangedItemId = itemModel.id
            itemModel.downloaded = false
            itemModel.downloading = false
            viewState.updateItem(itemModel)
        }
}
