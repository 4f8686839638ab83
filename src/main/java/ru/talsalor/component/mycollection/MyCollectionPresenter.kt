/*
 * Drives the collection screen. On the first attach it loads collection groups on the io
 * scheduler, sets each item's downloaded and downloading flags, and sorts every group except
 * recently consumed items. It then sends each group and the matching reading-progress updates to
 * the view. currentList records every item id shown, so progress updates and re-attach refreshes
 * reach only this screen's items. Each item gets one download-progress subscription, registered
 * with the download interactor under presenterTag, which is rebuilt after errors, cancellation or
 * file deletion and dropped on destroy. Context-menu actions change the item through the
 * collection interactor, store its id in settings.lastChangedItemId and push the changed model to
 * the view.
 */
package ru.talsalor.component.mycollection

import android.view.View
import com.github.terrakok.cicerone.Router
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.WeakReference
import moxy.InjectViewState
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.Screens
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.domain.interactors.interfaces.MyCollectionInteractor
import ru.talsalor.domain.interactors.interfaces.UpdateAccountInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.billing.BillingInteractor
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.other.item.interfaces.ItemScreenRouter
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.presentation.global.BasePresenter
import ru.talsalor.presentation.global.ErrorType

@InjectViewState
class MyCollectionPresenter(
    private val myCollectionInteractor: MyCollectionInteractor,
    private val updateAccountInteractor: UpdateAccountInteractor,
    private val itemScreenRouter: ItemScreenRouter,
    val downloadItemInteractor: DownloadItemInteractor,
    private val billingInteractor: BillingInteractor,
    private var networkStateReceiver: NetworkStateReceiver,
    private val router: Router,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings
) : BasePresenter<MyCollectionView>(resourcesRepository, analyticsInteractor, settings) {

    /**
     * Ids of every item loaded into any group. It is filled inside the io-scheduler map step and
     * read on the main thread, and no shown code removes ids.
     */
    private val currentList = mutableListOf<Int>()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Runs only for the first view, so the collection is read from the default DB source once
        // per presenter.
        loadAndShowCollection()
    }

    override fun attachView(view: MyCollectionView) {
        super.attachView(view)
        // attachView runs on every attach, unlike onFirstViewAttach. This id is set by
        // showItemCard and the menu actions, and -1 means no item is pending refresh.
        val lastChangedItemId = settings.lastChangedItemId
        // Items outside this screen are skipped, so a change made elsewhere does not trigger a
        // needless fetch.
        if (lastChangedItemId != -1 && currentList.contains(lastChangedItemId)) {
            // getItemById emits a list, and only its first element is used. An empty list leaves
            // the view unchanged.
            myCollectionInteractor.getItemById(lastChangedItemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { list ->
                        if (list.isNotEmpty()) {
                            // The fetched model does not carry live download state, so both flags
                            // are read from the download interactor before the update.
                            list.first().downloaded =
                                downloadItemInteractor.isItemFileDownloaded(list.first())
                            list.first().downloading =
                                downloadItemInteractor.isItemDownloading(list.first().id)
                            viewState.updateItem(list.first())
                        }
                    }, { error ->
                        DebugUtil.printStackTrace(error)
                    }
                ).connect()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes every subscription registered under this presenter's tag, so progress callbacks
        // stop after the presenter is gone.
        downloadItemInteractor.removeAllSubscriptionsForScreen(presenterTag)
    }

    fun onRefreshSwiped() {
        // Offline, the spinner is hidden at once. Online, it is hidden when the account update
        // calls back. This method does not reload the collection itself.
        if (networkStateReceiver.isInternetAvailable()) {
            updateAccountInteractor.execute { _ ->
                viewState.showRefreshProgress(false)
            }
        } else {
            viewState.showRefreshProgress(false)
        }
    }

    fun restorePurchases() {
        // The subscription is handed to the disposableManager inherited from BasePresenter.
        billingInteractor.restorePurchases(disposableManager)
    }

    fun onParamsButtonClick(itemModel: ItemViewModel, view: WeakReference<View>) {
        // The actions are passed as function references. The view calls the one the user picks,
        // which runs one of the private handlers below.
        viewState.showContextMenuForItem(
            itemModel,
            view,
            this::addItemToWishlist,
            this::addItemToArchive,
            this::removeItemFromWishlist,
            this::removeItemFromArchive,
            this::removeItemFromInventory,
            this::deleteFile,
            this::showItemCard,
            downloadItemInteractor
        )
    }

    fun onItemClick(itemModel: ItemViewModel, openItem: Boolean) {
        // openItem = true forces opening. Otherwise a downloaded item opens, and one not
        // downloaded shows its card instead.
        if (openItem || downloadItemInteractor.isItemFileDownloaded(itemModel)) {
            openItem(itemModel)
        } else {
            showItemCard(itemModel)
        }

    }

    fun onCategoryClick(id: Int, contentType: ContentType, title: String) {
        router.navigateTo(
            Screens.ItemsList(id, contentType, categoryName = title)
        )
    }

    fun onPlayClick(itemModel: ItemViewModel) {
        itemScreenRouter.openItem(itemModel)
    }

    fun startDownloadBook(itemId: Int) {
        downloadItemInteractor.downloadItem(itemId)
    }

    fun stopDownloadBook(itemId: Int) {
        downloadItemInteractor.cancelDownload(itemId)
    }

    private fun loadAndShowCollection(sourceType: SourceType = SourceType.DB) {
        // Shown before loading. Both the success and the error branch hide it again.
        viewState.showRefreshProgress(true)
        myCollectionInteractor.loadMyCollection(sourceType)
            .subscribeOn(Schedulers.io())
            .map { group ->
                group.items.forEach { item ->
                    if (!currentList.contains(item.id))
                        currentList.add(item.id)
                    // Prevents a second progress subscription for the same item, for example when
                    // it sits in two groups.
                    if (!downloadItemInteractor.subscriptionExistsForScreen(
                            item.id,
                            presenterTag
                        )
                    )
                        initDownloadSubscriber(item.id)
                    item.downloaded = downloadItemInteractor.isItemFileDownloaded(item)
                    item.downloading = downloadItemInteractor.isItemDownloading(item.id)
                }
                // Downloaded items first, then the most recently read ones
                if (group.contentType != ContentType.LAST_CONSUMED_ITEMS) {
                    // Downloaded items go first, then items by the newest updatedAt of their first
                    // readProgress entry, where no entry counts as 0. Example: A (downloaded, 10),
                    // B (not downloaded, 50), C (downloaded, 30) sort as C, A, B.
                    // LAST_CONSUMED_ITEMS groups keep the interactor's order.
                    group.items = group.items.sortedWith(compareByDescending<ItemViewModel> { it.downloaded }
                        .thenByDescending {
                            it.readProgress.firstOrNull()?.updatedAt ?: 0L
                        })
                }
                group
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                viewState.showRefreshProgress(false)
                // Sent once per emitted group. The view matches the group by its own content.
                viewState.updateGroup(it)
            }, {
                DebugUtil.printStackTrace(it)
                viewState.showRefreshProgress(false)
            }).connect()
        // Subscribed at the same time as the collection load. An update for an item whose group
        // has not yet reached the map step is dropped by the check below.
        myCollectionInteractor.loadProgress()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (currentList.contains(it.itemId)) {
                    viewState.updateReadingProgress(it)
                }
            }, {
                DebugUtil.printStackTrace(it)
            }).connect()
    }

    private fun showItemCard(itemModel: ItemViewModel) {
        // Stored so attachView refreshes this item when the user comes back from the card.
        settings.lastChangedItemId = itemModel.id
        itemScreenRouter.showItemCard(
            router, itemModel.id, itemModel.type, itemModel.subType, false, itemModel
        )
    }

    private fun openItem(itemModel: ItemViewModel) {
        itemScreenRouter.openItem(itemModel)
    }

    private fun initDownloadSubscriber(itemId: Int) {
        // Builds the progress subscription that the view's per-item progress display depends on.
        // Each tuple (id, progress, progressError) is forwarded unchanged.
        val disposable = downloadItemInteractor.observeProgress(itemId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnCancel {
                // On cancellation the item's progress is reset and its registration removed, so a
                // later subscriptionExistsForScreen check allows a new one.
                viewState.updateItemDownloadProgress(itemId, 0f, "3")
                downloadItemInteractor.removeSubscription(itemId, presenterTag)
            }
            .doOnComplete {
                viewState.updateItemDownloadProgress(itemId, 0f, "2")
            }.subscribe(
                { (id, progress, progressError) ->
                    viewState.updateItemDownloadProgress(
                        id,
                        progress,
                        progressError
                    )
                },
                { error ->
                    when (ErrorType.getEnumFromString(error.message)) {
                        ErrorType.NO_FREE_SPACE -> {
                            viewState.showError(ErrorType.NO_FREE_SPACE)
                        }
                        ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION -> {
                            viewState.showError(
                                ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION
                            ) {
                                downloadItemInteractor.downloadItem(itemId)
                            }
                        }
                        else -> {

                        }
                    }
                    // After any error the progress is reset, the dead subscription is unregistered
                    // and a new one is created, so later attempts for this item still report
                    // progress.
                    viewState.updateItemDownloadProgress(itemId, 0f, "3")
                    downloadItemInteractor.removeSubscription(itemId, presenterTag)
                    initDownloadSubscriber(itemId)
                }
            ).connect()

        // The registration under presenterTag is what removeSubscription and
        // removeAllSubscriptionsForScreen later act on.
        downloadItemInteractor.addSubscription(itemId, disposable, presenterTag)
    }

    private fun addItemToArchive(filesPath: String, itemModel: ItemViewModel) {
        // Deletes the item's files from the device and moves it to the archive in one interactor
        // call. The view is updated only after it succeeds.
        myCollectionInteractor.deleteItemFromDeviceAndAddItToArchive(
            filesPath,
            itemModel,
            downloadItemInteractor
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    settings.lastChangedItemId = itemModel.id
                    // apply changes the same model instance the view passed in, so the list and
                    // the view state share these flag values.
                    viewState.updateItem(itemModel.apply {
                        purchased = true
                        archived = true
                        downloaded = false
                        downloading = false
                    })
                },
                { }
            ).connect()
    }

    private fun addItemToWishlist(itemModel: ItemViewModel) {
        myCollectionInteractor.addItemToWishlist(itemModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    settings.lastChangedItemId = itemModel.id
                    // Only the wishlist flag changes; purchase and archive flags stay as they
                    // were.
                    viewState.updateItem(itemModel.apply {
                        inWishlist = true
                    })
                },
                { }
            ).connect()
    }

    private fun removeItemFromWishlist(itemModel: ItemViewModel) {
        myCollectionInteractor.removeItemFromWishlist(itemModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    settings.lastChangedItemId = itemModel.id
                    viewState.updateItem(itemModel.apply {
                        inWishlist = false
                    })
                },
                { }
            ).connect()
    }

    private fun removeItemFromArchive(itemModel: ItemViewModel) {
        // Archived becomes false and purchased true, so the item counts as part of the collection
        // again.
        myCollectionInteractor.removeItemFromArchiveAndAddItToMyCollection(itemModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    settings.lastChangedItemId = itemModel.id
                    viewState.updateItem(itemModel.apply {
                        purchased = true
                        archived = false
                    })
                },
                { }
            ).connect()
    }

    private fun removeItemFromInventory(filesPath: String, itemModel: ItemViewModel) {
        // The files are always deleted first. In RETAIL builds the item stays in the inventory and
        // only its progress is reset. Other builds also remove it from the inventory.
        deleteFile(filesPath, itemModel)
        if (BuildConfig.TALSALOR_BUILD_TYPE != TalsalorBuildType.RETAIL) {
            myCollectionInteractor.removeItemFromInventory(itemModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        settings.lastChangedItemId = itemModel.id
                        viewState.updateItem(itemModel.apply {
                            purchased = false
                            archived = false
                        })
                    },
                    { }
                ).connect()
        } else {
            viewState.updateItemDownloadProgress(itemModel.id, 0f, "3")
        }
    }

    private fun deleteFile(filesPath: String, itemModel: ItemViewModel) {
        // The lambda runs after the device files are deleted. It replaces the progress
        // subscription so a new download reports progress, and clears both download flags before
        // updating the view.
        myCollectionInteractor.deleteItemFromDevice(
            filesPath, itemModel, downloadItemInteractor
        ) {
            downloadItemInteractor.removeSubscription(itemModel.id, presenterTag)
            initDownloadSubscriber(itemModel.id)
            settings.lastChangedItemId = itemModel.id
            itemModel.apply {
                downloaded = false
                downloading = false
            }
            viewState.updateItem(itemModel)
        }
    }

    fun onBackPressed(): Boolean {
        // Always returns false, so the presenter never consumes the back press.
        return false
    }
}
