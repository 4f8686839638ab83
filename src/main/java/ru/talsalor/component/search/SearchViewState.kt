/*
 * Implements SearchView by turning each call into a command whose strategy decides whether it is
 * queued, replaces an earlier one or is never stored, and then calling it on every attached view.
 * Every override follows the same order: build the command, call viewCommands.beforeApply, return
 * if hasNotView() is true, forward the call to the views, then call viewCommands.afterApply.
 * Screen-specific commands carry the strategies declared on SearchView. The message, error,
 * progress, keyboard and screen-on commands are given SkipStrategy or OneExecutionStateStrategy
 * here. The queued commands are what a newly attached view replays.
 */
package ru.talsalor.component.search

import android.view.View

import java.lang.ref.WeakReference

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

import ru.talsalor.data.model.presentation.AbstractGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.presentation.global.ErrorType

// Records view commands and forwards them to every attached view
class `SearchView$$State` : MvpViewState<SearchView>(), SearchView {

    /**
     * Appended rather than replacing anything, so a replayed queue can hold several show and hide
     * commands. The one called last decides whether the label ends up visible.
     */
    inner class HideNoInternetLabelCommand : ViewCommand<SearchView>("hideNoInternetLabel", AddToEndStrategy::class.java) {
        override fun apply(mvpView: SearchView) {
            mvpView.hideNoInternetLabel()
        }
    }

    inner class ShowNoInternetLabelCommand : ViewCommand<SearchView>("showNoInternetLabel", AddToEndStrategy::class.java) {
        override fun apply(mvpView: SearchView) {
            mvpView.showNoInternetLabel()
        }
    }

    /**
     * One-shot. If no view is attached, the focus request waits and runs on the next attach, after
     * which it is not replayed again.
     */
    inner class SetSearchFieldFocusedCommand(val focused: Boolean) : ViewCommand<SearchView>("setSearchFieldFocused", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SearchView) {
            mvpView.setSearchFieldFocused(focused)
        }
    }

    /**
     * Holds strong references to every callback and to downloadItemInteractor for as long as it
     * sits in the queue. Only the button view is weakly held, so buttonViewReference.get() may
     * yield null once that View has been collected.
     */
    inner class ShowContextMenuForItemCommand(val itemModel: ItemViewModel,
                                              val buttonViewReference: WeakReference<View>,
                                              val addItemToWishlist: (itemModel: ItemViewModel) -> Unit,
                                              val addItemToArchive: (itemTag: String, itemModel: ItemViewModel) -> Unit,
                                              val removeItemFromWishlist: (itemModel: ItemViewModel) -> Unit,
                                              val removeItemFromArchive: (itemModel: ItemViewModel) -> Unit,
                                              val removeItemFromInventory: (itemTag: String, itemModel: ItemViewModel) -> Unit,
                                              val deleteFile: (itemTag: String, itemModel: ItemViewModel) -> Unit,
                                              val showItemCard: (itemModel: ItemViewModel) -> Unit,
                                              val downloadItemInteractor: DownloadItemInteractor)
        : ViewCommand<SearchView>("showContextMenuForItem", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SearchView) {
            mvpView.showContextMenuForItem(itemModel, buttonViewReference, addItemToWishlist, addItemToArchive,
                    removeItemFromWishlist, removeItemFromArchive, removeItemFromInventory, deleteFile, showItemCard,
                    downloadItemInteractor)
        }
    }

    /**
     * AddToEndSingleStrategy replaces a queued command of the same class. If progress calls (5,
     * 0.3f) and then (5, 0.7f) are made while detached, only the 0.7f one is replayed, and the
     * same replacement happens when the two calls name different itemIds.
     */
    inner class UpdateItemDownloadProgressCommand(val itemId: Int, val progress: Float, val progressType: String) : ViewCommand<SearchView>("updateItemDownloadProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: SearchView) {
            mvpView.updateItemDownloadProgress(itemId, progress, progressType)
        }
    }

    /**
     * Only the newest updateItem survives in the queue, so replay refreshes just the last item
     * passed in.
     */
    inner class UpdateItemCommand(val itemModel: ItemViewModel) : ViewCommand<SearchView>("updateItem", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: SearchView) {
            mvpView.updateItem(itemModel)
        }
    }

    /**
     * Appended each time, so a replay reruns the empty check after the clear and group commands
     * queued before it, in their original order.
     */
    inner class CheckEmptyAdapterCommand : ViewCommand<SearchView>("checkEmptyAdapter", AddToEndStrategy::class.java) {
        override fun apply(mvpView: SearchView) {
            mvpView.checkEmptyAdapter()
        }
    }

    /**
     * AddToEndStrategy removes no earlier command, so replay applies every group update in the
     * order the calls were made.
     */
    inner class UpdateGroupCommand(val abstractGroupModel: AbstractGroupModel) : ViewCommand<SearchView>("updateGroup", AddToEndStrategy::class.java) {
        override fun apply(mvpView: SearchView) {
            mvpView.updateGroup(abstractGroupModel)
        }
    }

    /**
     * Clearing is appended rather than emptying the queue. On a new view, the groups queued before
     * it are still replayed and then cleared, and only groups queued afterwards remain.
     */
    inner class ClearAdapterCommand : ViewCommand<SearchView>("clearAdapter", AddToEndStrategy::class.java) {
        override fun apply(mvpView: SearchView) {
            mvpView.clearAdapter()
        }
    }
    /**
     * The latest call replaces any queued initScreen, so a new view is initialised once, with the
     * most recent offerId and subtitle.
     */
    inner class InitScreenCommand(val offerId: Int, val noInternetSubtitle: String) : ViewCommand<SearchView>("initScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: SearchView) {
            mvpView.initScreen(offerId, noInternetSubtitle)
        }
    }

    override fun initScreen(offerId: Int, noInternetSubtitle: String) {
        val command = InitScreenCommand(offerId, noInternetSubtitle)
        viewCommands.beforeApply(command)

        // Returning here also skips afterApply. The command stays in the queue as beforeApply left
        // it.
        if (hasNotView()) return

        views.forEach { it.initScreen(offerId, noInternetSubtitle) }

        viewCommands.afterApply(command)
    }

    override fun clearAdapter() {
        val command = ClearAdapterCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.clearAdapter() }

        viewCommands.afterApply(command)
    }

    override fun checkEmptyAdapter() {
        val command = CheckEmptyAdapterCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.checkEmptyAdapter() }

        viewCommands.afterApply(command)
    }

    override fun updateGroup(abstractGroupModel: AbstractGroupModel) {
        val command = UpdateGroupCommand(abstractGroupModel)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.updateGroup(abstractGroupModel) }

        viewCommands.afterApply(command)
    }

    override fun updateItem(itemModel: ItemViewModel) {
        val command = UpdateItemCommand(itemModel)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.updateItem(itemModel) }

        viewCommands.afterApply(command)
    }

    override fun updateItemDownloadProgress(itemId: Int, progress: Float, progressType: String) {
        val command = UpdateItemDownloadProgressCommand(itemId, progress, progressType)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.updateItemDownloadProgress(itemId, progress, progressType) }

        viewCommands.afterApply(command)
    }

    override fun showContextMenuForItem(itemModel: ItemViewModel, buttonViewReference: WeakReference<View>, addItemToWishlist: (itemModel: ItemViewModel) -> Unit, addItemToArchive: (itemTag: String, itemModel: ItemViewModel) -> Unit, removeItemFromWishlist: (itemModel: ItemViewModel) -> Unit, removeItemFromArchive: (itemModel: ItemViewModel) -> Unit, removeItemFromInventory: (itemTag: String, itemModel: ItemViewModel) -> Unit, deleteFile: (itemTag: String, itemModel: ItemViewModel) -> Unit, showItemCard: (itemModel: ItemViewModel) -> Unit, downloadItemInteractor: DownloadItemInteractor) {
        val command = ShowContextMenuForItemCommand(itemModel, buttonViewReference, addItemToWishlist, addItemToArchive,
                removeItemFromWishlist, removeItemFromArchive, removeItemFromInventory, deleteFile, showItemCard,
                downloadItemInteractor)
        // The command is queued before the view check, so a context menu requested while no view
        // is attached is shown when one attaches instead of being dropped.
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showContextMenuForItem(itemModel, buttonViewReference, addItemToWishlist, addItemToArchive,
                removeItemFromWishlist, removeItemFromArchive, removeItemFromInventory, deleteFile, showItemCard,
                downloadItemInteractor) }

        // afterApply lets OneExecutionStateStrategy remove the command now that the menu has been
        // shown, so a later attach does not open it a second time.
        viewCommands.afterApply(command)
    }

    override fun setSearchFieldFocused(focused: Boolean) {
        val command = SetSearchFieldFocusedCommand(focused)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.setSearchFieldFocused(focused) }

        viewCommands.afterApply(command)
    }

    override fun showNoInternetLabel() {
        val command = ShowNoInternetLabelCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showNoInternetLabel() }

        viewCommands.afterApply(command)
    }

    override fun hideNoInternetLabel() {
        val command = HideNoInternetLabelCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.hideNoInternetLabel() }

        viewCommands.afterApply(command)
    }

    /**
     * SkipStrategy never queues this command, so a message sent while no view is attached is lost
     * and is not shown on a later attach.
     */
    inner class ShowMessageCommand(val message: String?) : ViewCommand<SearchView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: SearchView) {
            mvpView.showMessage(message)
        }
    }

    /**
     * Shares the showMessage tag with the String overload but is a separate class that carries a
     * resource id. It is also skipped when no view is attached.
     */
    inner class ShowMessage1Command(val resId: Int) : ViewCommand<SearchView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: SearchView) {
            mvpView.showMessage(resId)
        }
    }

    /**
     * The optional action lambda is passed through unchanged. As with the other skipped commands,
     * an error raised while detached never reaches a view that attaches later.
     */
    inner class ShowErrorCommand(val errorType: ErrorType, val onActivity: Boolean, val action: (() -> Unit)?) : ViewCommand<SearchView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: SearchView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    /**
     * Skipped like showError, so a view that attaches later never has error visibility restored
     * from the queue.
     */
    inner class HideErrorCommand : ViewCommand<SearchView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: SearchView) {
            mvpView.hideError()
        }
    }

    /**
     * One-shot rather than single: showProgress(true) made while detached runs on the next attach.
     * A later showProgress(false) is queued as its own command instead of replacing it, so replay
     * shows the progress and then hides it.
     */
    inner class ShowProgressCommand(val show: Boolean) : ViewCommand<SearchView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SearchView) {
            mvpView.showProgress(show)
        }
    }

    /**
     * A keyboard-hide request made while detached is applied once on the next attach and is not
     * repeated after that.
     */
    inner class HideKeyboardCommand : ViewCommand<SearchView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SearchView) {
            mvpView.hideKeyboard()
        }
    }

    /**
     * Start and stop are separate one-shot commands. If both are queued while detached, they
     * replay in call order, so the later call is applied last.
     */
    inner class StartKeepingScreenOnCommand : ViewCommand<SearchView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SearchView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class StopKeepingScreenOnCommand : ViewCommand<SearchView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SearchView) {
            mvpView.stopKeepingScreenOn()
        }
    }

    /**
     * The message may be null and is forwarded as is to every attached view.
     */
    override fun showMessage(message: String?) {
        val command = ShowMessageCommand(message)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showMessage(message) }

        viewCommands.afterApply(command)
    }

    override fun showMessage(resId: Int) {
        val command = ShowMessage1Command(resId)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showMessage(resId) }

        viewCommands.afterApply(command)
    }

    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
        val command = ShowErrorCommand(errorType, onActivity, action)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showError(errorType, onActivity, action) }

        viewCommands.afterApply(command)
    }

    override fun hideError() {
        val command = HideErrorCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.hideError() }

        viewCommands.afterApply(command)
    }

    /**
     * Each call adds its own command, so with no view attached several progress calls pile up and
     * each runs once, in order, on the next attach.
     */
    override fun showProgress(show: Boolean) {
        val command = ShowProgressCommand(show)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showProgress(show) }

        viewCommands.afterApply(command)
    }

    override fun hideKeyboard() {
        val command = HideKeyboardCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.hideKeyboard() }

        viewCommands.afterApply(command)
    }

    override fun startKeepingScreenOn() {
        val command = StartKeepingScreenOnCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.startKeepingScreenOn() }

        viewCommands.afterApply(command)
    }

    /**
     * Queued independently of any pending start command. Neither replaces the other, so the order
     * of the calls decides the final state.
     */
    override fun stopKeepingScreenOn() {
        val command = StopKeepingScreenOnCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.stopKeepingScreenOn() }

        viewCommands.afterApply(command)
    }

}
