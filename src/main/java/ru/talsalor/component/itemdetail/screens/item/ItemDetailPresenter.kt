/*
 * Presenter for an item detail screen: it loads one item, moves the view through loading, content
 * and offline states, and wires the purchase, wishlist and download buttons. Loading starts when
 * the first view attaches and again on pull-to-refresh. initScreen chooses the network or the
 * local database by connectivity, runs the use case on an IO thread, and on the main thread stores
 * the returned model, type and subtype before rendering. Those three mutable fields are shared
 * state read by sharing, progress and analytics code, and every Rx subscription is handed to
 * connect.
 */
package ru.talsalor.component.itemdetail.screens.item

import com.github.terrakok.cicerone.Router
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import java.lang.ref.WeakReference

import moxy.InjectViewState

import ru.talsalor.data.model.domain.RelatedItemModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.domain.interactors.interfaces.InventoryInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.domain.usecases.items.interfaces.GetItemDetailUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.environment.billing.BillingInteractor
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.extension.setVisible
import ru.talsalor.other.item.interfaces.ItemScreenRouter
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.other.util.UiUtil
import ru.talsalor.other.util.UserUtils
import ru.talsalor.presentation.global.BasePresenter
import ru.talsalor.presentation.global.ErrorType

/**
 * itemType and itemSubType start from the constructor, defaulting to BOOK and FULL, and are
 * replaced by the values of the first successfully loaded model; itemModel may arrive preloaded
 * and is then passed to the use case.
 */
@InjectViewState
class ItemDetailPresenter(

    private val itemId: Int,
    private var itemType: ItemType = ItemType.BOOK,
    private var itemSubType: ItemSubType = ItemSubType.FULL,
    private var itemModel: ItemViewModel?,

    private val getItemDetailUseCase: GetItemDetailUseCase,
    val downloadItemInteractor: DownloadItemInteractor,
    private val billingInteractor: BillingInteractor,
    private val itemScreenRouter: ItemScreenRouter,
    private val inventoryInteractor: InventoryInteractor,
    private val networkStateReceiver: NetworkStateReceiver,
    val router: Router,

    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings

) : BasePresenter<ItemDetailView>(resourcesRepository, analyticsInteractor, settings) {

    // SYSTEM
    // ----------------------------------------------------------------

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Runs only on the first attach, so later reloads come solely from onRefreshSwiped.
        initScreen()
    }

    // EVENTS
    // ----------------------------------------------------------------

    fun onRefreshSwiped() {

        // With the model cleared, initScreen passes null as preloadedItemModel, and share and
        // progress updates do nothing until a load succeeds again.
        this.itemModel = null

        initScreen()
    }

    fun onBackPressed() {
        router.exit()
    }

    fun onShareButtonClick() {
        // Sharing needs a loaded model; the link uses that model's id, while analytics uses the
        // constructor's itemId, with -1 and an empty email when no offer or user is set.
        itemModel?.let {
            val disposable = analyticsInteractor.onItemShareClicked(
                itemId,
                settings.currentOfferModel?.id ?: -1,
                settings.accountUser?.email ?: ""
            ).subscribe()
            connect(disposable)
            viewState.shareItem(UserUtils.generateShareLink(it.id, settings))
        }
    }

    fun onRelatedItemClick(item: RelatedItemModel) {

        // The subtype comes from isSummary, and the same value goes to analytics and to the
        // router, so the event matches the card that opens.
        sendItemRelatedTypeClickedAnalyticsEvent(item.id, item.type, ItemSubType.getEnumFromBoolean(item.isSummary))

        itemScreenRouter.showItemCard(router = router, itemId = item.id, itemType = item.type, itemSubType = ItemSubType.getEnumFromBoolean(item.isSummary))
    }

    // INIT
    // ----------------------------------------------------------------

    private fun initScreen() {

        // Drawn first with the current type and subtype so the toolbar exists before data arrives,
        // then redrawn after a successful load.
        viewState.initToolbar(itemType, itemSubType)

        viewState.showRefreshProgress(true)

        // Chosen once per call, e.g. no connection means the use case is asked to read from DB.
        val source = if (networkStateReceiver.isInternetAvailable()) SourceType.NET else SourceType.DB

        val disposable = getItemDetailUseCase
            .execute(itemId = itemId, itemType = itemType, sourceType = source, preloadedItemModel = itemModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                viewState.showRefreshProgress(false)

                // Only the first element is used; an empty list or a null model falls through to
                // the connectivity check below.
                if (it.firstOrNull()?.itemModel != null) {

                    viewState.showInternetNotAvailableScreen(false)

                    this.itemModel = it.first().itemModel
                    // The non-null assertions here rest on the null check at the start of this
                    // branch.
                    this.itemType = it.first().itemModel!!.type
                    this.itemSubType = it.first().itemModel!!.subType

                    viewState.initToolbar(itemType, itemSubType)

                    viewState.initScreen(it.first().itemModel!!, it.first().itemCategories)

                    // Sent after the fields are updated, so the event carries the loaded type and
                    // subtype rather than the defaults.
                    sendItemCardShownAnalyticsEvent()

                } else {

                    // Connectivity is checked again at result time instead of reusing source, so a
                    // connection lost during the request shows the offline screen.
                    if (networkStateReceiver.isInternetAvailable()){

                        viewState.showInternetNotAvailableScreen(false)

                    } else {

                        viewState.showInternetNotAvailableScreen(true)
                    }
                }

            }, {
                // The error path mirrors the empty-result path: progress is hidden and the offline
                // screen shows only when there is no connection now.
                viewState.showRefreshProgress(false)

                if (networkStateReceiver.isInternetAvailable()){

                    viewState.showInternetNotAvailableScreen(false)

                } else {

                    viewState.showInternetNotAvailableScreen(true)
                }
            })

        connect(disposable)
    }

    /**
     * Called from the view with weak references to its buttons and card; it shows the download
     * card, then UiUtil wires each button to the callbacks below.
     */
    fun initButtons(itemModel: ItemViewModel,
                    actionButton: WeakReference<MaterialButton>?,
                    wishlistButton: WeakReference<MaterialButton>?,
                    downloadControlCard: WeakReference<MaterialCardView>?) {

        downloadControlCard?.get()?.setVisible(true)

        UiUtil.initButtons(
            buttonColor = accentColor,
            itemData = itemModel,
            downloadButton = actionButton,
            wishlistButton = wishlistButton,
            paramsButton = null,
            downloadItemInteractor = downloadItemInteractor,
            buyBook = this::buyBook,
            onPurchaseComplete = { item, actionButton, wishlistButton, success, isPending -> onPurchaseComplete(item, actionButton, wishlistButton, downloadControlCard, success, isPending) },
            putItemToPurchases = this::putItemToPurchases,
            putItemToWishlist = this::putItemToWishlist,
            removeItemFromWishlist = this::removeItemFromWishlist,
            downloadBook = this::downloadBook,
            openItem = this::openItem,
            needToSubscribe = true,
            disposableManager = disposableManager,
            networkStateReceiver = networkStateReceiver,
            analyticsInteractor = analyticsInteractor,
            updateProgress = this::updateProgress,
            progressViewVisibility = this::setProgressViewVisibility,
            presenterTag = presenterTag,
            onError = { errorType -> onDownloadError(itemModel.id, errorType) }
        )
    }
    
    /**
     * Forwarded only while a model is loaded, and always paired with the presenter's model rather
     * than the one given to initButtons.
     */
    private fun updateProgress(progress: Triple<Int, Float, String>) {
        itemModel?.let {
            viewState.updateProgress(it, progress)
        }
    }

    private fun setProgressViewVisibility(visibile: Boolean) {
        viewState.setProgressViewVisibility(visibile)
    }

    private fun onDownloadError(itemId: Int, errorType: String) {
        // The string is mapped to ErrorType, and only two cases reach the view; every other error
        // type is dropped.
        when (ErrorType.getEnumFromString(errorType)) {

            ErrorType.NO_FREE_SPACE -> {

                viewState.showError(
                    errorType = ErrorType.NO_FREE_SPACE
                )
            }

            ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION -> {

                // The retry action restarts the download of the same item id.
                viewState.showError(
                    errorType = ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION,
                    action = { downloadItemInteractor.downloadItem(itemId) }
                )
            }

            else -> {}
        }
    }

    private fun onPurchaseComplete(itemViewModel:  ItemViewModel,
                                   actionButton: WeakReference<MaterialButton>?,
                                   wishlistButton: WeakReference<MaterialButton>?,
                                   downloadControlCard: WeakReference<MaterialCardView>?,
                                   success: Boolean, isPending: Boolean) {

        // Buttons are rebuilt on every completion, whatever its outcome; e.g. success true with
        // isPending true only rebuilds, and the download starts only for success true and
        // isPending false.
        initButtons(itemViewModel, actionButton, wishlistButton, downloadControlCard)

        if (success && !isPending) downloadBook(itemViewModel.id)
    }

    private fun buyBook(googleId:String, onCancelled: () -> Unit, onSuccess: (Boolean) -> Unit, disposableManager: DisposableManager) {
        // The purchase runs through the view, which receives the billing interactor and the
        // callbacks unchanged.
        viewState.buyBook(billingInteractor, googleId, onCancelled, onSuccess, disposableManager)
    }

    private fun putItemToPurchases(itemModel: ItemViewModel) {

        // The three inventory methods differ only in actionType; the result is ignored and errors
        // are only printed.
        val inventoryPurchases = inventoryInteractor.execute(itemId = itemModel.id,
                                                        googleId = itemModel.inAppId,
                                                        itemType = itemModel.type,
                                                        actionType = InventoryInteractor.ActionType.PUT_TO_INVENTORY,
                                                        itemModelForAnalytics = itemModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { e -> DebugUtil.printStackTrace(e) })

        connect(inventoryPurchases)
    }

    private fun putItemToWishlist(itemModel: ItemViewModel) {

        val inventoryWishlist = inventoryInteractor.execute(itemId = itemModel.id,
                                                            googleId = itemModel.inAppId,
                                                            itemType = itemModel.type,
                                                            actionType = InventoryInteractor.ActionType.PUT_TO_WISHLIST,
                                                            itemModelForAnalytics = itemModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { e -> DebugUtil.printStackTrace(e) })

        connect(inventoryWishlist)
    }

    private fun removeItemFromWishlist(itemModel: ItemViewModel) {

        val removeFromWishlist = inventoryInteractor.execute(itemId = itemModel.id,
                                                            googleId = itemModel.inAppId,
                                                            itemType = itemModel.type,
                                                            actionType = InventoryInteractor.ActionType.REMOVE_FROM_WISHLIST,
                                                            itemModelForAnalytics = itemModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { e -> DebugUtil.printStackTrace(e) })

        connect(removeFromWishlist)
    }

    private fun openItem(item: ItemViewModel) {
        itemScreenRouter.openItem(item)
    }

    private fun downloadBook(id: Int) {
        // Reached both from the download button and from onPurchaseComplete after a finished
        // purchase.
        downloadItemInteractor.downloadItem(id)
    }

    // ACTIONS
    // -----------------------------------------------------------------------------------

    private fun sendItemCardShownAnalyticsEvent() {

        // Reads the fields as updated by the last successful load.
        val disposable = analyticsInteractor.onItemCardShown(
            itemId,
            itemType.value,
            itemSubType.value,
            settings.currentOfferModel?.id ?: -1,
            settings.accountUser?.email ?: ""
        ).subscribe()

        connect(disposable)
    }

    private fun sendItemRelatedTypeClickedAnalyticsEvent(itemId: Int, itemType: ItemType, itemSubType: ItemSubType) {

        // The parameters shadow the presenter's fields, so the event describes the related item
        // that was clicked, not the item on this screen.
        val disposable = analyticsInteractor.onItemRelatedTypeClicked(
            itemId,
            itemType.value,
            itemSubType.value,
            settings.currentOfferModel?.id ?: -1,
            settings.accountUser?.email ?: ""
        ).subscribe()

        connect(disposable)
    }
}
