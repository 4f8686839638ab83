/*
 * Records each command the presenter sends to ItemDetailView and replays it to views that attach
 * later. Every method wraps its arguments in an inner command class and lets viewCommands apply
 * that command's strategy to the stored queue. It returns early when no view is attached;
 * otherwise it calls the same method on each attached view and then lets the strategy clean up.
 * The strategy fixed in each command class decides whether a command is kept, replaces an earlier
 * one of its class, runs once, or is dropped.
 */
package ru.talsalor.component.itemdetail.screens.item

import kotlin.Triple
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.environment.billing.BillingInteractor
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.presentation.global.ErrorType

/**
 * Implementing the view interface lets the presenter call this object as if it were the view.
 * MvpViewState supplies views, the attached views, and viewCommands, the queue.
 */
class `ItemDetailView$$State` : MvpViewState<ItemDetailView>(), ItemDetailView {
    /**
     * Every method follows the same pattern. beforeApply comes first, so the command is queued
     * even when no view can run it yet. hasNotView then defers everything to attach time, and
     * afterApply runs only after the views have executed the command, which is when one-shot
     * commands leave the queue.
     */
    override fun initToolbar(itemType: ItemType, itemSubType: ItemSubType) {
        val command = InitToolbarCommand(itemType, itemSubType)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.initToolbar(itemType, itemSubType) }
        viewCommands.afterApply(command)
    }

    /**
     * Every call is kept: initScreen(A) followed by initScreen(B) while detached replays A and
     * then B when a view attaches.
     */
    override fun initScreen(itemModel: ItemViewModel, categories: List<CategoryModel>) {
        val command = InitScreenCommand(itemModel, categories)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.initScreen(itemModel, categories) }
        viewCommands.afterApply(command)
    }

    /**
     * Only the newest progress command stays queued, and an older one is removed even if it
     * carried a different item model.
     */
    override fun updateProgress(itemModel: ItemViewModel, progress: Triple<Int, Float, String>) {
        val command = UpdateProgressCommand(itemModel, progress)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.updateProgress(itemModel, progress) }
        viewCommands.afterApply(command)
    }

    override fun setProgressViewVisibility(visible: Boolean) {
        val command = SetProgressViewVisibilityCommand(visible)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.setProgressViewVisibility(visible) }
        viewCommands.afterApply(command)
    }

    /**
     * Under AddToEndSingle the latest buyBook stays queued and is applied again to any view that
     * attaches later.
     */
    override fun buyBook(
        billingInteractor: BillingInteractor,
        googleId: String,
        onCancelled: () -> Unit,
        onSuccess: (Boolean) -> Unit,
        disposableManager: DisposableManager
    ) {
        val command = BuyBookCommand(billingInteractor, googleId, onCancelled, onSuccess, disposableManager)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.buyBook(billingInteractor, googleId, onCancelled, onSuccess, disposableManager) }
        viewCommands.afterApply(command)
    }

    /**
     * The share reaches the view once. With no view attached it waits in the queue, runs on the
     * next attach and is then removed.
     */
    override fun shareItem(url: String) {
        val command = ShareItemCommand(url)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.shareItem(url) }
        viewCommands.afterApply(command)
    }

    /**
     * Only the latest flag survives: calling true and then false while detached leaves just the
     * false command to replay.
     */
    override fun showRefreshProgress(visible: Boolean) {
        val command = ShowRefreshProgressCommand(visible)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showRefreshProgress(visible) }
        viewCommands.afterApply(command)
    }

    override fun showInternetNotAvailableScreen(show: Boolean) {
        val command = ShowInternetNotAvailableScreenCommand(show)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showInternetNotAvailableScreen(show) }
        viewCommands.afterApply(command)
    }

    /**
     * SkipStrategy stores nothing, so a message sent while no view is attached is lost rather than
     * shown later.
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

    /**
     * Errors are not stored either, so the action lambda reaches only the views attached at this
     * moment.
     */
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

    /**
     * OneExecution never replaces earlier commands. A start followed by a stop while detached
     * therefore leaves both queued, and they run in that order on attach before being removed.
     */
    override fun startKeepingScreenOn() {
        val command = StartKeepingScreenOnCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.startKeepingScreenOn() }
        viewCommands.afterApply(command)
    }

    override fun stopKeepingScreenOn() {
        val command = StopKeepingScreenOnCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.stopKeepingScreenOn() }
        viewCommands.afterApply(command)
    }

    /**
     * Each command pairs a tag with a strategy class, and its apply calls the matching view method
     * with the captured arguments when the queue is replayed.
     */
    inner class StopKeepingScreenOnCommand : ViewCommand<ItemDetailView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ItemDetailView) {
            mvpView.stopKeepingScreenOn()
        }

    }

    inner class StartKeepingScreenOnCommand : ViewCommand<ItemDetailView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ItemDetailView) {
            mvpView.startKeepingScreenOn()
        }

    }

    inner class HideKeyboardCommand : ViewCommand<ItemDetailView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ItemDetailView) {
            mvpView.hideKeyboard()
        }

    }

    inner class ShowProgressCommand(val show: Boolean) : ViewCommand<ItemDetailView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ItemDetailView) {
            mvpView.showProgress(show)
        }

    }

    /**
     * Commands under SkipStrategy never enter the queue, so they are never replayed; only the
     * direct call in the method reaches the views.
     */
    inner class HideErrorCommand : ViewCommand<ItemDetailView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: ItemDetailView) {
            mvpView.hideError()
        }

    }

    inner class ShowErrorCommand(val errorType: ErrorType, val onActivity: Boolean, val action: (() -> Unit)?) : ViewCommand<ItemDetailView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: ItemDetailView) {
            mvpView.showError(errorType, onActivity, action)
        }

    }

    /**
     * This class shares the tag showMessage with ShowMessageCommand; it is the class, not the tag,
     * that ties it to the Int overload.
     */
    inner class ShowMessage1Command(val resId: Int) : ViewCommand<ItemDetailView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: ItemDetailView) {
            mvpView.showMessage(resId)
        }

    }

    inner class ShowMessageCommand(val message: String?) : ViewCommand<ItemDetailView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: ItemDetailView) {
            mvpView.showMessage(message)
        }

    }

    inner class ShowInternetNotAvailableScreenCommand(val show: Boolean) : ViewCommand<ItemDetailView>("showInternetNotAvailableScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ItemDetailView) {
            mvpView.showInternetNotAvailableScreen(show)
        }

    }

    inner class ShowRefreshProgressCommand(val visible: Boolean) : ViewCommand<ItemDetailView>("showRefreshProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ItemDetailView) {
            mvpView.showRefreshProgress(visible)
        }

    }

    inner class ShareItemCommand(val url: String) : ViewCommand<ItemDetailView>("shareItem", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ItemDetailView) {
            mvpView.shareItem(url)
        }

    }

    /**
     * The command holds references to the interactor, both callbacks and the disposable manager
     * for as long as it sits in the queue.
     */
    inner class BuyBookCommand(val billingInteractor: BillingInteractor, val googleId: String, val onCancelled: () -> Unit, val onSuccess: (Boolean) -> Unit, val disposableManager: DisposableManager) : ViewCommand<ItemDetailView>("buyBook", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ItemDetailView) {
            mvpView.buyBook(billingInteractor, googleId, onCancelled, onSuccess, disposableManager)
        }

    }

    inner class SetProgressViewVisibilityCommand(val visible: Boolean) : ViewCommand<ItemDetailView>("setProgressViewVisibility", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ItemDetailView) {
            mvpView.setProgressViewVisibility(visible)
        }

    }

    inner class UpdateProgressCommand(val itemModel: ItemViewModel, val progress: Triple<Int, Float, String>) : ViewCommand<ItemDetailView>("updateProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ItemDetailView) {
            mvpView.updateProgress(itemModel, progress)
        }

    }

    /**
     * This is the only command here under AddToEndStrategy, so nothing removes earlier instances
     * and the queue gains one entry per call.
     */
    inner class InitScreenCommand(val itemModel: ItemViewModel, val categories: List<CategoryModel>) : ViewCommand<ItemDetailView>("initScreen", AddToEndStrategy::class.java) {
        override fun apply(mvpView: ItemDetailView) {
            mvpView.initScreen(itemModel, categories)
        }

    }

    /**
     * Each newer call replaces this command, so a reattached view is set up with the last type and
     * subtype only.
     */
    inner class InitToolbarCommand(val itemType: ItemType, val itemSubType: ItemSubType) : ViewCommand<ItemDetailView>("initToolbar", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ItemDetailView) {
            mvpView.initToolbar(itemType, itemSubType)
        }

    }
}
