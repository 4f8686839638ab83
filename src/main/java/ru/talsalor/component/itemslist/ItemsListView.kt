/*
 * Declares the screen contract a presenter drives for a list of items, tagging each method with a
 * Moxy state strategy that decides whether a call is kept and replayed to a view that attaches
 * later. AddToEnd methods are queued in full. AddToEndSingle keeps only the newest call of that
 * kind. OneExecution runs a call once, on the attached views or on the next view to attach, and
 * then drops it.
 */
package ru.talsalor.component.itemslist

import android.view.View
import com.google.android.material.button.MaterialButton
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.environment.billing.BillingInteractor
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.presentation.global.BaseMvpView
import java.lang.ref.WeakReference

/**
 * Default strategy for any method of this interface that has no annotation of its own; every
 * method declared here carries its own.
 */
@StateStrategyType(value = AddToEndSingleStrategy::class)
interface ItemsListView : BaseMvpView {

    @StateStrategyType(value = AddToEndStrategy::class)
    fun initActionBar(
        contentType: ContentType,
        title: String,
        subtitle: String?,
        filterChanged: Boolean?)

    @StateStrategyType(value = AddToEndStrategy::class)
    fun showSubCategories(categories: List<CategoryModel>)

    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun showRefreshProgress(visible: Boolean)

    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun showEmptyScreen(contentType: ContentType, searchQuery: String, internetAvailable: Boolean)

    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun showInternetNotAvailableScreen(show: Boolean)

    /**
     * AddToEndSingle keeps only the last updateItem call, whatever item it was for, so a view
     * attaching later is replayed just the newest single-item update.
     */
    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun updateItem(itemModel: ItemViewModel)

    /**
     * Every updateItems call stays queued and is replayed, in the order sent, to a newly attached
     * view.
     */
    @StateStrategyType(value = AddToEndStrategy::class)
    fun updateItems(isInventoryList: Boolean, items: List<ItemViewModel>)

    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun buyBook(
        billingInteractor: BillingInteractor,
        googleId: String,
        onCancelled: () -> Unit,
        onSuccess: (Boolean) -> Unit,
        disposableManager: DisposableManager
    )

    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun shareItem(url: String)

    /**
     * Only the newest progress call survives in the queue, even when it names a different itemId
     * from the earlier ones.
     */
    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun updateItemDownloadProgress(itemId: Int, progress: Float, progressType: String)

    /**
     * The button is passed as a WeakReference, so a pending call does not keep that view from
     * being collected; the menu opens once and is not reopened on later attaches.
     */
    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun showContextMenuForItem(
        itemModel: ItemViewModel,
        buttonViewReference: WeakReference<View>,
        addItemToWishlist: ((ItemViewModel) -> Unit)?,
        addItemToArchive: ((String, ItemViewModel) -> Unit)?,
        removeItemFromWishlist: ((ItemViewModel) -> Unit)?,
        removeItemFromArchive: ((ItemViewModel) -> Unit)?,
        removeItemFromInventory: ((String, ItemViewModel) -> Unit)?,
        deleteFile: ((String, ItemViewModel) -> Unit)?,
        showItemCard: ((ItemViewModel) -> Unit)?,
        downloadItemInteractor: DownloadItemInteractor,
        isInventoryList: Boolean
    )

    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun onPurchaseComplete(
        itemViewModel: ItemViewModel,
        actionButton: WeakReference<MaterialButton>?,
        wishlistButton: WeakReference<MaterialButton>?,
        success: Boolean,
        pending: Boolean
    )

    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun clearScreen(isInventoryList: Boolean)
}
