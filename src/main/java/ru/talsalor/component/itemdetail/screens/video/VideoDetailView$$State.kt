/*
 * Forwards calls from a presenter to the attached VideoDetailView instances and keeps a queue of
 * them, so a view that attaches later gets its screen state back. Each interface method builds a
 * ViewCommand and passes it to viewCommands.beforeApply, which updates the saved queue by that
 * command's strategy. It then calls every attached view directly and finally calls afterApply.
 * With no view attached, the call returns after beforeApply, and views that attach later get the
 * queue replayed through each command's apply. The strategy class given to each command decides
 * whether the command is kept, replaces an earlier one, runs once or is never saved.
 */
package ru.talsalor.component.itemdetail.screens.video

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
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
 * Implements every VideoDetailView method with the same four steps; showMessage, showError,
 * hideError, showProgress, hideKeyboard and the two screen-on methods at the end come from
 * BaseMvpView, since VideoDetailView itself does not declare them.
 */
class `VideoDetailView$$State` : MvpViewState<VideoDetailView>(), VideoDetailView {

    override fun initToolbar(itemType: ItemType, itemSubType: ItemSubType) {
        val command = InitToolbarCommand(itemType, itemSubType)
        // Must run before the view check: it records the command even when nothing is attached,
        // and AddToEndSingleStrategy first drops an earlier InitToolbarCommand, so the next view
        // to attach sets up its toolbar once, with the newest types.
        viewCommands.beforeApply(command)

        // With no view attached, the command lives only in the queue; afterApply is skipped
        // because nothing ran.
        if (hasNotView()) return

        // Every attached view gets the call with the same arguments; views is the set held by
        // MvpViewState.
        views.forEach { it.initToolbar(itemType, itemSubType) }

        // Lets the strategy react to the finished run; under AddToEndSingleStrategy the command
        // stays queued for replay.
        viewCommands.afterApply(command)
    }

    /**
     * Holds the arguments so the call can be repeated on a view that attaches later; the string is
     * the command's tag and the strategy class sets how it sits in the queue.
     */
    inner class InitToolbarCommand(val itemType: ItemType, val itemSubType: ItemSubType) : ViewCommand<VideoDetailView>(
            "initToolbar",
            AddToEndSingleStrategy::class.java
    ) {
        /**
         * Used when the queue is replayed to a newly attached view, not on the direct path in
         * initToolbar.
         */
        override fun apply(mvpView: VideoDetailView) {
            mvpView.initToolbar(itemType, itemSubType)
        }
    }

    override fun initScreen(itemModel: ItemViewModel, categories: List<CategoryModel>) {
        // Only the latest itemModel and categories stay queued: a second initScreen before attach
        // replaces the first, so the restored view is built from the newer data.
        val command = InitScreenCommand(itemModel, categories)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.initScreen(itemModel, categories) }

        viewCommands.afterApply(command)
    }

    inner class InitScreenCommand(val itemModel: ItemViewModel, val categories: List<CategoryModel>) : ViewCommand<VideoDetailView>(
            "initScreen",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.initScreen(itemModel, categories)
        }
    }

    override fun initFullscreenDialogForPlayer() {
        val command = InitFullscreenDialogForPlayerCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.initFullscreenDialogForPlayer() }

        viewCommands.afterApply(command)
    }

    inner class InitFullscreenDialogForPlayerCommand : ViewCommand<VideoDetailView>(
            "initFullscreenDialogForPlayer",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.initFullscreenDialogForPlayer()
        }
    }

    override fun openFullscreenPlayerDialog() {
        // Open, close and dismiss each have their own command class, so one of each can be queued.
        // For example, open then close leaves [open, close]; a second open removes the first and
        // goes to the end, giving [close, open], and a new view replays them in that order.
        val command = OpenFullscreenPlayerDialogCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.openFullscreenPlayerDialog() }

        viewCommands.afterApply(command)
    }

    inner class OpenFullscreenPlayerDialogCommand : ViewCommand<VideoDetailView>(
            "openFullscreenPlayerDialog",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.openFullscreenPlayerDialog()
        }
    }

    override fun closeFullscreenPlayerDialog() {
        val command = CloseFullscreenPlayerDialogCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.closeFullscreenPlayerDialog() }

        viewCommands.afterApply(command)
    }

    inner class CloseFullscreenPlayerDialogCommand : ViewCommand<VideoDetailView>(
            "closeFullscreenPlayerDialog",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.closeFullscreenPlayerDialog()
        }
    }

    override fun hideBottomNavigationBar() {
        val command = HideBottomNavigationBarCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.hideBottomNavigationBar() }

        viewCommands.afterApply(command)
    }

    inner class HideBottomNavigationBarCommand : ViewCommand<VideoDetailView>(
            "hideBottomNavigationBar",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.hideBottomNavigationBar()
        }
    }

    override fun dismissFullscreenPlayerDialog() {
        val command = DismissFullscreenPlayerDialogCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.dismissFullscreenPlayerDialog() }

        viewCommands.afterApply(command)
    }

    inner class DismissFullscreenPlayerDialogCommand : ViewCommand<VideoDetailView>(
            "dismissFullscreenPlayerDialog",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.dismissFullscreenPlayerDialog()
        }
    }

    override fun setRotationSensorListener() {
        // Queued like the other setup calls, so each view that attaches later receives
        // setRotationSensorListener again on replay.
        val command = SetRotationSensorListenerCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.setRotationSensorListener() }

        viewCommands.afterApply(command)
    }

    inner class SetRotationSensorListenerCommand : ViewCommand<VideoDetailView>(
            "setRotationSensorListener",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.setRotationSensorListener()
        }
    }

    override fun updateProgress(progress: Triple<Int, Float, String>) {
        // Worked case: updates (1, 0.1f, "a"), (2, 0.2f, "b") and (3, 0.3f, "c") while detached
        // leave only the (3, 0.3f, "c") command queued, so the next view sees just the latest
        // progress.
        val command = UpdateProgressCommand(progress)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.updateProgress(progress) }

        viewCommands.afterApply(command)
    }

    inner class UpdateProgressCommand(val progress: Triple<Int, Float, String>) : ViewCommand<VideoDetailView>(
            "updateProgress",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.updateProgress(progress)
        }
    }

    override fun setProgressViewVisibility(visible: Boolean) {
        val command = SetProgressViewVisibilityCommand(visible)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.setProgressViewVisibility(visible) }

        viewCommands.afterApply(command)
    }

    inner class SetProgressViewVisibilityCommand(val visible: Boolean) : ViewCommand<VideoDetailView>(
            "setProgressViewVisibility",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.setProgressViewVisibility(visible)
        }
    }

    override fun changeMiniPlayerBottomSheetVisibility(visible: Boolean) {
        val command = ChangeMiniPlayerBottomSheetVisibilityCommand(visible)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.changeMiniPlayerBottomSheetVisibility(visible) }

        viewCommands.afterApply(command)
    }

    inner class ChangeMiniPlayerBottomSheetVisibilityCommand(val visible: Boolean) : ViewCommand<VideoDetailView>(
            "changeMiniPlayerBottomSheetVisibility",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.changeMiniPlayerBottomSheetVisibility(visible)
        }
    }

    override fun buyBook(billingInteractor: BillingInteractor, googleId: String, onCancelled: () -> Unit, onSuccess: (cancelled: Boolean) -> Unit, disposableManager: DisposableManager) {
        // The command stores the billingInteractor, both callbacks and the disposableManager as
        // given. Under AddToEndSingleStrategy the latest buyBook stays queued, so each view that
        // attaches later is handed those same objects and callbacks again during replay.
        val command = BuyBookCommand(billingInteractor, googleId, onCancelled, onSuccess, disposableManager)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.buyBook(billingInteractor, googleId, onCancelled, onSuccess, disposableManager) }

        viewCommands.afterApply(command)
    }

    inner class BuyBookCommand(val billingInteractor: BillingInteractor,
                               val googleId: String,
                               val onCancelled: () -> Unit,
                               val onSuccess: (cancelled: Boolean) -> Unit,
                               val disposableManager: DisposableManager) : ViewCommand<VideoDetailView>(
            "buyBook",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.buyBook(billingInteractor, googleId, onCancelled, onSuccess, disposableManager)
        }
    }

    override fun requestAudioFocus() {
        // Request and abandon are separate command classes, so both can be queued at once. Request
        // then abandon gives [request, abandon]; a later request moves behind abandon, and replay
        // follows that order.
        val command = RequestAudioFocusCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.requestAudioFocus() }

        viewCommands.afterApply(command)
    }

    inner class RequestAudioFocusCommand : ViewCommand<VideoDetailView>(
            "requestAudioFocus",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.requestAudioFocus()
        }
    }

    override fun abandonAudioFocus() {
        val command = AbandonAudioFocusCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.abandonAudioFocus() }

        viewCommands.afterApply(command)
    }

    inner class AbandonAudioFocusCommand : ViewCommand<VideoDetailView>(
            "abandonAudioFocus",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.abandonAudioFocus()
        }
    }

    override fun internalUpdateCurrentVideoInfo() {
        // SkipStrategy saves nothing in beforeApply, so if no view is attached this call is lost
        // rather than replayed later.
        val command = InternalUpdateCurrentVideoInfoCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.internalUpdateCurrentVideoInfo() }

        viewCommands.afterApply(command)
    }

    /**
     * Never replayed on attach, because its strategy keeps it out of the queue; the same holds for
     * InternalUpdatePlayerViewReferenceCommand.
     */
    inner class InternalUpdateCurrentVideoInfoCommand : ViewCommand<VideoDetailView>(
            "internalUpdateCurrentVideoInfo",
            SkipStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.internalUpdateCurrentVideoInfo()
        }
    }

    override fun internalUpdatePlayerViewReference() {
        val command = InternalUpdatePlayerViewReferenceCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.internalUpdatePlayerViewReference() }

        viewCommands.afterApply(command)
    }

    inner class InternalUpdatePlayerViewReferenceCommand : ViewCommand<VideoDetailView>(
            "internalUpdatePlayerViewReference",
            SkipStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.internalUpdatePlayerViewReference()
        }
    }

    override fun showRefreshProgress(visible: Boolean) {
        // Only the last visibility survives in the queue; for example, true then false leaves
        // false to restore.
        val command = ShowRefreshProgressCommand(visible)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showRefreshProgress(visible) }

        viewCommands.afterApply(command)
    }

    inner class ShowRefreshProgressCommand(val visible: Boolean) : ViewCommand<VideoDetailView>(
            "showRefreshProgress",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.showRefreshProgress(visible)
        }
    }

    override fun shareItem(url: String) {
        // If no view is attached, the url waits in the queue and is delivered to the first view
        // that attaches.
        val command = ShareItemCommand(url)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.shareItem(url) }

        viewCommands.afterApply(command)
    }

    /**
     * Removed from the queue once it has run, so a later view does not receive shareItem again
     * with the same url.
     */
    inner class ShareItemCommand(val url: String) : ViewCommand<VideoDetailView>(
            "shareItem",
            OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.shareItem(url)
        }
    }

    override fun showInternetNotAvailableScreen(show: Boolean) {
        val command = ShowInternetNotAvailableScreenCommand(show)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showInternetNotAvailableScreen(show) }

        viewCommands.afterApply(command)
    }

    inner class ShowInternetNotAvailableScreenCommand(val show: Boolean) : ViewCommand<VideoDetailView>(
            "showInternetNotAvailableScreen",
            AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.showInternetNotAvailableScreen(show)
        }
    }

    override fun showMessage(message: String?) {
        // Messages are not queued: a message sent while no view is attached is dropped.
        val command = ShowMessageCommand(message)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showMessage(message) }

        viewCommands.afterApply(command)
    }

    inner class ShowMessageCommand(val message: String?) : ViewCommand<VideoDetailView>(
            "showMessage",
            SkipStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.showMessage(message)
        }
    }

    override fun showMessage(resId: Int) {
        val command = ShowMessage1Command(resId)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showMessage(resId) }

        viewCommands.afterApply(command)
    }

    /**
     * Shares the showMessage tag with ShowMessageCommand; the 1 in the class name only separates
     * the two overloads' commands.
     */
    inner class ShowMessage1Command(val resId: Int) : ViewCommand<VideoDetailView>(
            "showMessage",
            SkipStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.showMessage(resId)
        }
    }

    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
        // Errors also use SkipStrategy, so the command with its action callback is not kept for a
        // view that attaches later.
        val command = ShowErrorCommand(errorType, onActivity, action)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showError(errorType, onActivity, action) }

        viewCommands.afterApply(command)
    }

    inner class ShowErrorCommand(val errorType: ErrorType, val onActivity: Boolean, val action: (() -> Unit)?) : ViewCommand<VideoDetailView>(
            "showError",
            SkipStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    override fun hideError() {
        // hideError is not queued either, so both showError and hideError reach only the views
        // attached at the moment of the call.
        val command = HideErrorCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.hideError() }

        viewCommands.afterApply(command)
    }

    inner class HideErrorCommand : ViewCommand<VideoDetailView>(
            "hideError",
            SkipStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.hideError()
        }
    }

    override fun showProgress(show: Boolean) {
        // OneExecutionStateStrategy keeps each call until it has run once. For example,
        // showProgress(true) then showProgress(false) while detached queue both, and the next view
        // receives true, then false, after which both are removed.
        val command = ShowProgressCommand(show)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showProgress(show) }

        viewCommands.afterApply(command)
    }

    inner class ShowProgressCommand(val show: Boolean) : ViewCommand<VideoDetailView>(
            "showProgress",
            OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.showProgress(show)
        }
    }

    override fun hideKeyboard() {
        // A hideKeyboard sent while detached runs once on the next attached view and is then
        // removed from the queue.
        val command = HideKeyboardCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.hideKeyboard() }

        viewCommands.afterApply(command)
    }

    inner class HideKeyboardCommand : ViewCommand<VideoDetailView>(
            "hideKeyboard",
            OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.hideKeyboard()
        }
    }

    override fun startKeepingScreenOn() {
        // Start and stop are independent one-shot commands. Start, stop and start again while
        // detached queue all three, and the next view runs them in that order, ending with
        // startKeepingScreenOn.
        val command = StartKeepingScreenOnCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.startKeepingScreenOn() }

        viewCommands.afterApply(command)
    }

    inner class StartKeepingScreenOnCommand : ViewCommand<VideoDetailView>(
            "startKeepingScreenOn",
            OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.startKeepingScreenOn()
        }
    }

    override fun stopKeepingScreenOn() {
        val command = StopKeepingScreenOnCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.stopKeepingScreenOn() }

        viewCommands.afterApply(command)
    }

    inner class StopKeepingScreenOnCommand : ViewCommand<VideoDetailView>(
            "stopKeepingScreenOn",
            OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: VideoDetailView) {
            mvpView.stopKeepingScreenOn()
        }
    }
}
