/*
 * Implements the screen contract as a recording proxy that wraps each call in a command object,
 * hands it to the Moxy command queue, then forwards it to every attached view. The queue uses each
 * command's strategy class to decide whether the command is stored, replaces an earlier one with
 * the same tag, or is removed after running. When a view attaches later, the stored commands are
 * replayed through their apply methods. Every method keeps the same order: build the command, call
 * beforeApply, return if no view is attached, call the views, then call afterApply.
 */
package ru.talsalor.component.mycollection

import android.view.View

import java.lang.ref.WeakReference

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.presentation.global.ErrorType

/**
 * The backticks let the dollar signs appear in a Kotlin class name. Besides the six
 * screen-specific calls, this class implements eight calls that MyCollectionView inherits from
 * BaseMvpView.
 */
class `MyCollectionView$$State` : MvpViewState<MyCollectionView>(), MyCollectionView {

    /**
     * Captures the argument so the call can be replayed later. The tag string is what the
     * strategies match commands on.
     */
    inner class UpdateGroupCommand(
            val abstractGroupModel: ItemGroupModel
    ): ViewCommand<MyCollectionView>("updateGroup", AddToEndStrategy::class.java) {

        override fun apply(mvpView: MyCollectionView) {
            mvpView.updateGroup(abstractGroupModel)
        }
    }

    override fun updateGroup(abstractGroupModel: ItemGroupModel) {
        val command = UpdateGroupCommand(abstractGroupModel)
        // beforeApply runs the strategy on the queue first, so the command is recorded even when
        // the early return below fires.
        viewCommands.beforeApply(command)

        // With no view attached, a stored command waits in the queue and reaches the next view
        // that attaches.
        if (hasNotView()) return

        views.forEach {
            it.updateGroup(abstractGroupModel)
        }

        // afterApply lets the strategy react to the command having run. Under AddToEndStrategy the
        // command stays queued, so the queue grows by one entry per updateGroup call.
        viewCommands.afterApply(command)
    }

    /**
     * AddToEndSingleStrategy removes any queued command with the same tag before adding this one.
     * After showRefreshProgress(true) and then showRefreshProgress(false), only the false command
     * is replayed.
     */
    inner class ShowRefreshProgressCommand(
            val visible: Boolean
    ): ViewCommand<MyCollectionView>("showRefreshProgress", AddToEndSingleStrategy::class.java) {

        override fun apply(mvpView: MyCollectionView) {
            mvpView.showRefreshProgress(visible)
        }
    }

    override fun showRefreshProgress(visible: Boolean) {
        val command = ShowRefreshProgressCommand(visible)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showRefreshProgress(visible)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Holds the callbacks and the interactor as given, so they and whatever they close over stay
     * reachable for as long as the command is queued.
     */
    inner class ShowContextMenuForItemCommand(
        val itemModel: ItemViewModel,
        val buttonViewReference: WeakReference<View>,
        val addItemToWishlist: (item: ItemViewModel) -> Unit,
        val addItemToArchive: (id: String, item: ItemViewModel) -> Unit,
        val removeItemFromWishlist: (item: ItemViewModel) -> Unit,
        val removeItemFromArchive: (item: ItemViewModel) -> Unit,
        val removeItemFromInventory: (itemId: String, item: ItemViewModel) -> Unit,
        val deleteFile: (fileName: String, item: ItemViewModel) -> Unit,
        val showItemCard: (item: ItemViewModel) -> Unit,
        val downloadItemInteractor: DownloadItemInteractor
    ): ViewCommand<MyCollectionView>("showContextMenuForItem", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: MyCollectionView) {
            mvpView.showContextMenuForItem(
                        itemModel, buttonViewReference, addItemToWishlist, addItemToArchive,
                        removeItemFromWishlist, removeItemFromArchive, removeItemFromInventory,
                        deleteFile, showItemCard, downloadItemInteractor
            )
        }
    }

    override fun showContextMenuForItem(
        itemModel: ItemViewModel,
        buttonViewReference: WeakReference<View>,
        addItemToWishlist: (item: ItemViewModel) -> Unit,
        addItemToArchive: (id: String, item: ItemViewModel) -> Unit,
        removeItemFromWishlist: (item: ItemViewModel) -> Unit,
        removeItemFromArchive: (item: ItemViewModel) -> Unit,
        removeItemFromInventory: (itemId: String, item: ItemViewModel) -> Unit,
        deleteFile: (fileName: String, item: ItemViewModel) -> Unit,
        showItemCard: (item: ItemViewModel) -> Unit,
        downloadItemInteractor: DownloadItemInteractor
    ) {
        val command = ShowContextMenuForItemCommand(
                    itemModel, buttonViewReference, addItemToWishlist, addItemToArchive,
                    removeItemFromWishlist, removeItemFromArchive, removeItemFromInventory,
                    deleteFile, showItemCard, downloadItemInteractor
        )
        // If no view is attached, this command waits, runs on the next attach, and is then removed
        // by the one-execution strategy in afterApply. By that time the WeakReference may already
        // have been cleared.
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showContextMenuForItem(
                itemModel, buttonViewReference, addItemToWishlist, addItemToArchive,
                removeItemFromWishlist, removeItemFromArchive, removeItemFromInventory,
                deleteFile, showItemCard, downloadItemInteractor
            )
        }

        viewCommands.afterApply(command)
    }

    /**
     * Only the latest reading-progress model is kept, so a reattached view gets one update rather
     * than the whole history.
     */
    inner class UpdateReadingProgressCommand(
        val itemProgress: ItemProgressModel
    ): ViewCommand<MyCollectionView>("updateReadingProgress", AddToEndSingleStrategy::class.java) {

        override fun apply(mvpView: MyCollectionView) {
            mvpView.updateReadingProgress(itemProgress)
        }
    }

    override fun updateReadingProgress(itemProgress: ItemProgressModel) {
        val command = UpdateReadingProgressCommand(itemProgress)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.updateReadingProgress(itemProgress)
        }

        viewCommands.afterApply(command)
    }

    /**
     * The tag is the method name, not the item id. Progress for item 5 followed by progress for
     * item 7 leaves only item 7's command queued.
     */
    inner class UpdateItemDownloadProgressCommand(
        val itemId: Int,
        val progress: Float,
        val progressType: String?
    ): ViewCommand<MyCollectionView>("updateItemDownloadProgress", AddToEndSingleStrategy::class.java) {

        override fun apply(mvpView: MyCollectionView) {
            mvpView.updateItemDownloadProgress(itemId, progress, progressType)
        }
    }

    override fun updateItemDownloadProgress(itemId: Int, progress: Float, progressType: String?) {
        // progressType is nullable and is passed through unchanged, both now and on replay.
        val command = UpdateItemDownloadProgressCommand(itemId, progress, progressType)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.updateItemDownloadProgress(itemId, progress, progressType)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Shares the single-per-tag rule, so of several updated items only the last one is re-sent to
     * a recreated view.
     */
    inner class UpdateItemCommand(
        val itemModel: ItemViewModel
    ): ViewCommand<MyCollectionView>("updateItem", AddToEndSingleStrategy::class.java) {

        override fun apply(mvpView: MyCollectionView) {
            mvpView.updateItem(itemModel)
        }
    }

    override fun updateItem(itemModel: ItemViewModel) {
        val command = UpdateItemCommand(itemModel)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.updateItem(itemModel)
        }

        viewCommands.afterApply(command)
    }

    /**
     * SkipStrategy never queues, so a message raised while no view is attached is lost. Attached
     * views still receive it directly.
     */
    inner class ShowMessageCommand(
            val message: String?
    ) : ViewCommand<MyCollectionView>("showMessage", SkipStrategy::class.java) {

        override fun apply(mvpView: MyCollectionView) {
            mvpView.showMessage(message)
        }
    }

    override fun showMessage(message: String?) {
        val command = ShowMessageCommand(message)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showMessage(message)
        }

        viewCommands.afterApply(command)
    }

    /**
     * A separate class for the resource-id overload. It reuses the showMessage tag, which has no
     * effect because skipped commands are never stored.
     */
    inner class ShowMessage1Command(
            val resId: Int
    ) : ViewCommand<MyCollectionView>("showMessage", SkipStrategy::class.java) {

        override fun apply(mvpView: MyCollectionView) {
            mvpView.showMessage(resId)
        }
    }

    override fun showMessage(resId: Int) {
        val command = ShowMessage1Command(resId)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showMessage(resId)
        }

        viewCommands.afterApply(command)
    }

    /**
     * The optional action is forwarded as is. Under SkipStrategy it reaches only the views
     * attached at the moment of the call.
     */
    inner class ShowErrorCommand(
            val errorType: ErrorType,
            val onActivity: Boolean,
            val action: (() -> Unit)?
    ) : ViewCommand<MyCollectionView>("showError", SkipStrategy::class.java) {

        override fun apply(mvpView: MyCollectionView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
        val command = ShowErrorCommand(errorType, onActivity, action)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showError(errorType, onActivity, action)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Also skipped, so a hideError with no view attached does not clear an error that a later view
     * shows.
     */
    inner class HideErrorCommand : ViewCommand<MyCollectionView>("hideError", SkipStrategy::class.java) {

        override fun apply(mvpView: MyCollectionView) {
            mvpView.hideError()
        }
    }

    override fun hideError() {
        val command = HideErrorCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.hideError()
        }

        viewCommands.afterApply(command)
    }

    /**
     * Unlike showRefreshProgress, this state is delivered once. A view recreated after the command
     * has run does not get the last visibility value.
     */
    inner class ShowProgressCommand(
            val show: Boolean
    ) : ViewCommand<MyCollectionView>("showProgress", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: MyCollectionView) {
            mvpView.showProgress(show)
        }
    }

    override fun showProgress(show: Boolean) {
        val command = ShowProgressCommand(show)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showProgress(show)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Runs once on the current view, or on the next one to attach if none is attached, and is
     * never repeated.
     */
    inner class HideKeyboardCommand : ViewCommand<MyCollectionView>("hideKeyboard", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: MyCollectionView) {
            mvpView.hideKeyboard()
        }
    }

    override fun hideKeyboard() {
        val command = HideKeyboardCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.hideKeyboard()
        }

        viewCommands.afterApply(command)
    }

    /**
     * Start and stop are separate one-shot commands. Once each has run, neither is replayed, so
     * nothing re-applies the screen-on state to a recreated view.
     */
    inner class StartKeepingScreenOnCommand : ViewCommand<MyCollectionView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: MyCollectionView) {
            mvpView.startKeepingScreenOn()
        }
    }

    override fun startKeepingScreenOn() {
        val command = StartKeepingScreenOnCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.startKeepingScreenOn()
        }

        viewCommands.afterApply(command)
    }

    /**
     * If both start and stop are queued while detached, both run on attach in queue order, so the
     * last one issued decides the outcome.
     */
    inner class StopKeepingScreenOnCommand : ViewCommand<MyCollectionView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: MyCollectionView) {
            mvpView.stopKeepingScreenOn()
        }
    }

    /**
     * The same build, beforeApply, forward, afterApply sequence as every other method. Skipping
     * afterApply here would leave the one-shot command queued and make it replay on every attach.
     */
    override fun stopKeepingScreenOn() {
        val command = StopKeepingScreenOnCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.stopKeepingScreenOn()
        }

        viewCommands.afterApply(command)
    }

}
