/*
 * Stands between a presenter and its ItemsListView views. Each view method wraps its arguments in
 * a ViewCommand and passes it to viewCommands.beforeApply, where the command's strategy may queue
 * it. If any view is attached, the method then calls the same method on each view and ends with
 * afterApply. Because the command is queued before the hasNotView check, a call made while no view
 * is attached is kept for the next view to attach unless its strategy is SkipStrategy. The
 * strategy given to each command's constructor is the one that governs queueing here, and a queued
 * command keeps its captured arguments, callbacks and interactors alive until it leaves the queue.
 */
package ru.talsalor.component.itemslist

import android.view.View
import com.google.android.material.button.MaterialButton
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.environment.billing.BillingInteractor
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.presentation.global.ErrorType
import java.lang.ref.WeakReference

/**
 * views holds the currently attached views, and viewCommands holds the queue that each command's
 * strategy edits; both are inherited from MvpViewState.
 */
class `ItemsListView$$State` : MvpViewState<ItemsListView>(), ItemsListView {

    /**
     * Under AddToEndStrategy every action-bar setup stays queued and is replayed, in sequence, to
     * each newly attached view.
     */
    inner class InitActionBarCommand(
        val contentType: ContentType,
        val title: String,
        val subtitle: String?,
        val filterChanged: Boolean?
    ) : ViewCommand<ItemsListView>("initActionBar", AddToEndStrategy::class.java) {
        /**
         * Used when replaying to an attaching view, with the arguments captured at the original
         * call.
         */
        override fun apply(mvpView: ItemsListView) {
            mvpView.initActionBar(contentType, title, subtitle, filterChanged)
        }
    }

    override fun initActionBar(contentType: ContentType, title: String, subtitle: String?, filterChanged: Boolean?) {
        val command = InitActionBarCommand(contentType, title, subtitle, filterChanged)

        // Must run before the view check, because it is this step that lets the strategy add the
        // command to the queue so a later view can receive it.
        viewCommands.beforeApply(command)

        // With no view attached the method stops here, so the command stays queued for replay and
        // afterApply is skipped.
        if (hasNotView())
            return

        // Attached views get the call directly rather than through apply.
        views.forEach { view ->
            view.initActionBar(contentType, title, subtitle, filterChanged)
        }

        // afterApply lets the strategy act once the command has run: OneExecutionStateStrategy
        // removes it from the queue, while the AddToEnd strategies leave it there.
        viewCommands.afterApply(command)
    }

    /**
     * AddToEnd, so repeated calls pile up: three calls made before a view attaches are replayed
     * three times, in order, to that view.
     */
    inner class ShowSubCategoriesCommand(val categories: List<CategoryModel>) :
        ViewCommand<ItemsListView>("showSubCategories", AddToEndStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.showSubCategories(categories)
        }
    }

    override fun showSubCategories(categories: List<CategoryModel>) {
        val command = ShowSubCategoriesCommand(categories)

        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.showSubCategories(categories)
        }

        viewCommands.afterApply(command)
    }

    /**
     * AddToEndSingle removes any earlier ShowRefreshProgressCommand from the queue, so after
     * showRefreshProgress(true) and then (false) only false is replayed.
     */
    inner class ShowRefreshProgressCommand(val visible: Boolean) :
        ViewCommand<ItemsListView>("showRefreshProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.showRefreshProgress(visible)
        }
    }

    override fun showRefreshProgress(visible: Boolean) {
        val command = ShowRefreshProgressCommand(visible)

        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.showRefreshProgress(visible)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Only the newest empty-screen command, with its query and connectivity flag, stays queued.
     */
    inner class ShowEmptyScreenCommand(
        val contentType: ContentType,
        val searchQuery: String,
        val internetAvailable: Boolean
    ) :
        ViewCommand<ItemsListView>("showEmptyScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.showEmptyScreen(contentType, searchQuery, internetAvailable)
        }
    }

    override fun showEmptyScreen(contentType: ContentType, searchQuery: String, internetAvailable: Boolean) {
        val command = ShowEmptyScreenCommand(contentType, searchQuery, internetAvailable)

        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.showEmptyScreen(contentType, searchQuery, internetAvailable)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Likewise only the latest show or hide of this screen is kept for replay.
     */
    inner class ShowInternetNotAvailableScreenCommand(val show: Boolean) :
        ViewCommand<ItemsListView>("showInternetNotAvailableScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.showInternetNotAvailableScreen(show)
        }
    }

    override fun showInternetNotAvailableScreen(show: Boolean) {
        val command = ShowInternetNotAvailableScreenCommand(show)

        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.showInternetNotAvailableScreen(show)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Strategy matching is by command class, not by itemModel, so updating item A and then item B
     * leaves only B's update queued.
     */
    inner class UpdateItemCommand(val itemModel: ItemViewModel) :
        ViewCommand<ItemsListView>("updateItem", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.updateItem(itemModel)
        }
    }

    override fun updateItem(itemModel: ItemViewModel) {
        val command = UpdateItemCommand(itemModel)

        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.updateItem(itemModel)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Kept under AddToEnd, so the queue grows by one entry for each list update.
     */
    inner class UpdateItemsCommand(val isInventoryList: Boolean, val items: List<ItemViewModel>) :
        ViewCommand<ItemsListView>("updateItems", AddToEndStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.updateItems(isInventoryList, items)
        }
    }

    override fun updateItems(isInventoryList: Boolean, items: List<ItemViewModel>) {
        val command = UpdateItemsCommand(isInventoryList, items)

        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.updateItems(isInventoryList, items)
        }

        viewCommands.afterApply(command)
    }

    /**
     * The purchase flow runs once, on the attached views or else on the first view to attach, and
     * is then dropped. Until then the command holds the billing interactor, both callbacks and the
     * DisposableManager.
     */
    inner class BuyBookCommand(
        val billingInteractor: BillingInteractor,
        val googleId: String,
        val onCancelled: () -> Unit,
        val onSuccess: (Boolean) -> Unit,
        val disposableManager: DisposableManager
    ) : ViewCommand<ItemsListView>("buyBook", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.buyBook(billingInteractor, googleId, onCancelled, onSuccess, disposableManager)
        }
    }

    override fun buyBook(
        billingInteractor: BillingInteractor,
        googleId: String,
        onCancelled: () -> Unit,
        onSuccess: (Boolean) -> Unit,
        disposableManager: DisposableManager
    ) {
        val command = BuyBookCommand(billingInteractor, googleId, onCancelled, onSuccess, disposableManager)

        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.buyBook(billingInteractor, googleId, onCancelled, onSuccess, disposableManager)
        }

        viewCommands.afterApply(command)
    }

    /**
     * The url is delivered once, to the attached views or else to the next view that attaches,
     * then dropped.
     */
    inner class ShareItemCommand(val url: String) :
        ViewCommand<ItemsListView>("shareItem", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.shareItem(url)
        }
    }

    override fun shareItem(url: String) {
        val command = ShareItemCommand(url)

        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.shareItem(url)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Progress for different items replaces one another: 0.5 for item 3 followed by 0.2 for item 7
     * leaves only item 7 at 0.2 in the queue.
     */
    inner class UpdateItemDownloadProgressCommand(
        val itemId: Int,
        val progress: Float,
        val progressType: String
    ) :
        ViewCommand<ItemsListView>("updateItemDownloadProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.updateItemDownloadProgress(itemId, progress, progressType)
        }
    }

    override fun updateItemDownloadProgress(itemId: Int, progress: Float, progressType: String) {
        val command = UpdateItemDownloadProgressCommand(itemId, progress, progressType)

        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.updateItemDownloadProgress(itemId, progress, progressType)
        }

        viewCommands.afterApply(command)
    }

    /**
     * The nullable callbacks are carried as given. The button reference only stops a waiting
     * command from keeping the button alive, so by the time of a delayed replay it may already be
     * cleared.
     */
    inner class ShowContextMenuForItemCommand(
        val itemModel: ItemViewModel,
        val buttonViewReference: WeakReference<View>,
        val addItemToWishlist: ((ItemViewModel) -> Unit)?,
        val addItemToArchive: ((String, ItemViewModel) -> Unit)?,
        val removeItemFromWishlist: ((ItemViewModel) -> Unit)?,
        val removeItemFromArchive: ((ItemViewModel) -> Unit)?,
        val removeItemFromInventory: ((String, ItemViewModel) -> Unit)?,
        val deleteFile: ((String, ItemViewModel) -> Unit)?,
        val showItemCard: ((ItemViewModel) -> Unit)?,
        val downloadItemInteractor: DownloadItemInteractor,
        val isInventoryList: Boolean
    ) : ViewCommand<ItemsListView>("showContextMenuForItem", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.showContextMenuForItem(
                itemModel,
                buttonViewReference,
                addItemToWishlist,
                addItemToArchive,
                removeItemFromWishlist,
                removeItemFromArchive,
                removeItemFromInventory,
                deleteFile,
                showItemCard,
                downloadItemInteractor,
                isInventoryList
            )
        }
    }

    override fun showContextMenuForItem(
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
    ) {
        val command = ShowContextMenuForItemCommand(
            itemModel,
            buttonViewReference,
            addItemToWishlist,
            addItemToArchive,
            removeItemFromWishlist,
            removeItemFromArchive,
            removeItemFromInventory,
            deleteFile,
            showItemCard,
            downloadItemInteractor,
            isInventoryList
        )

        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.showContextMenuForItem(
                itemModel,
                buttonViewReference,
                addItemToWishlist,
                addItemToArchive,
                removeItemFromWishlist,
                removeItemFromArchive,
                removeItemFromInventory,
                deleteFile,
                showItemCard,
                downloadItemInteractor,
                isInventoryList
            )
        }

        viewCommands.afterApply(command)
    }

    /**
     * Handed to the views once and then removed from the queue. The weak, nullable button
     * references let the result be delivered with no button, or with one that has already been
     * collected.
     */
    inner class OnPurchaseCompleteCommand(
        val itemViewModel: ItemViewModel,
        val actionButton: WeakReference<MaterialButton>?,
        val wishlistButton: WeakReference<MaterialButton>?,
        val success: Boolean,
        val pending: Boolean
    ) : ViewCommand<ItemsListView>("onPurchaseComplete", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.onPurchaseComplete(itemViewModel, actionButton, wishlistButton, success, pending)
        }
    }

    override fun onPurchaseComplete(
        itemViewModel: ItemViewModel,
        actionButton: WeakReference<MaterialButton>?,
        wishlistButton: WeakReference<MaterialButton>?,
        success: Boolean,
        pending: Boolean
    ) {
        val command =
            OnPurchaseCompleteCommand(itemViewModel, actionButton, wishlistButton, success, pending)

        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.onPurchaseComplete(itemViewModel, actionButton, wishlistButton, success, pending)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Runs once and is then removed; it does not itself take queued updateItems or
     * showSubCategories commands out of the queue, so those are still replayed on attach.
     */
    inner class ClearScreenCommand(val isInventoryList: Boolean) :
        ViewCommand<ItemsListView>("clearScreen", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.clearScreen(isInventoryList)
        }
    }

    override fun clearScreen(isInventoryList: Boolean) {
        val command = ClearScreenCommand(isInventoryList)

        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.clearScreen(isInventoryList)
        }

        viewCommands.afterApply(command)
    }

    /**
     * SkipStrategy never queues, so a message sent while no view is attached is lost, and one
     * shown to attached views is not replayed later.
     */
    inner class ShowMessageCommand(val message: String?) :
        ViewCommand<ItemsListView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.showMessage(message)
        }
    }

    /**
     * Shares the showMessage tag with ShowMessageCommand but carries an Int resId instead of text;
     * it is likewise dropped when no view is attached.
     */
    inner class ShowMessage1Command(val resId: Int) :
        ViewCommand<ItemsListView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.showMessage(resId)
        }
    }

    /**
     * Not queued, so the error and its optional action reach only the views attached at the moment
     * of the call.
     */
    inner class ShowErrorCommand(
        val errorType: ErrorType,
        val onActivity: Boolean,
        val action: (() -> Unit)?
    ) :
        ViewCommand<ItemsListView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    /**
     * Also skipped, so a hideError made while detached has no effect on a view that attaches
     * afterwards.
     */
    inner class HideErrorCommand : ViewCommand<ItemsListView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.hideError()
        }
    }

    /**
     * A showProgress(true) made with no view attached waits in the queue and runs on the next
     * attach; once run, it is not replayed.
     */
    inner class ShowProgressCommand(val show: Boolean) :
        ViewCommand<ItemsListView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.showProgress(show)
        }
    }

    inner class HideKeyboardCommand :
        ViewCommand<ItemsListView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.hideKeyboard()
        }
    }

    /**
     * Start and stop are separate command classes under OneExecution, so both can wait in the
     * queue together and then run in the order they were sent.
     */
    inner class StartKeepingScreenOnCommand :
        ViewCommand<ItemsListView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class StopKeepingScreenOnCommand :
        ViewCommand<ItemsListView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ItemsListView) {
            mvpView.stopKeepingScreenOn()
        }
    }

    /**
     * With SkipStrategy, beforeApply leaves the queue unchanged, so this early return discards the
     * message entirely.
     */
    override fun showMessage(message: String?) {
        val command = ShowMessageCommand(message)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.showMessage(message)
        }

        viewCommands.afterApply(command)
    }

    override fun showMessage(resId: Int) {
        val command = ShowMessage1Command(resId)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.showMessage(resId)
        }

        viewCommands.afterApply(command)
    }

    /**
     * action is not retained anywhere once this call returns, because the command is never queued.
     */
    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
        val command = ShowErrorCommand(errorType, onActivity, action)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.showError(errorType, onActivity, action)
        }

        viewCommands.afterApply(command)
    }

    override fun hideError() {
        val command = HideErrorCommand()
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.hideError()
        }

        viewCommands.afterApply(command)
    }

    override fun showProgress(show: Boolean) {
        val command = ShowProgressCommand(show)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.showProgress(show)
        }

        viewCommands.afterApply(command)
    }

    /**
     * A hide request made while detached is queued and runs on the next attach.
     */
    override fun hideKeyboard() {
        val command = HideKeyboardCommand()
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.hideKeyboard()
        }

        viewCommands.afterApply(command)
    }

    override fun startKeepingScreenOn() {
        val command = StartKeepingScreenOnCommand()
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.startKeepingScreenOn()
        }

        viewCommands.afterApply(command)
    }

    /**
     * If startKeepingScreenOn and this method are both called while detached, both run on attach,
     * in the order they were called.
     */
    override fun stopKeepingScreenOn() {
        val command = StopKeepingScreenOnCommand()
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        views.forEach { view ->
            view.stopKeepingScreenOn()
        }

        viewCommands.afterApply(command)
    }
}
