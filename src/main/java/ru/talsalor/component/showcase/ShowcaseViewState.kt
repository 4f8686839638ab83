/*
 * Stands between the presenter and its views for the ShowcaseView contract. Each interface method
 * wraps its arguments in a command object and passes it to execute. execute lets the command's
 * strategy update the stored list, applies the command to every attached view, and then lets the
 * strategy tidy up. The strategy class given to each command decides what a later view gets
 * replayed: only the latest call, every call, a single delivery, or nothing.
 */
package ru.talsalor.component.showcase

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import ru.talsalor.data.model.presentation.AbstractGroupModel
import ru.talsalor.presentation.global.ErrorType

/**
 * Records each ShowcaseView call in viewCommands and forwards it to the attached views, so a view
 * that attaches later is brought up to date by replaying the stored commands.
 */
class `ShowcaseView$$State` : MvpViewState<ShowcaseView>(), ShowcaseView {

    /**
     * Under AddToEndSingleStrategy, a new command of this class replaces the stored one, so a
     * later view gets one hideBannerViewPager.
     */
    inner class HideBannerViewPagerCommand : ViewCommand<ShowcaseView>("hideBannerViewPager", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ShowcaseView) = mvpView.hideBannerViewPager()
    }

    /**
     * Not stored, so only views attached at the moment of the tick see it.
     */
    inner class ShowNextBannerCommand : ViewCommand<ShowcaseView>("showNextBanner", SkipStrategy::class.java) {
        override fun apply(mvpView: ShowcaseView) = mvpView.showNextBanner()
    }

    /**
     * Every call is kept. Three groups loaded before a view attaches are replayed to it as three
     * updateGroup calls, in arrival order.
     */
    inner class UpdateGroupCommand(val abstractGroupModel: AbstractGroupModel) : ViewCommand<ShowcaseView>("updateGroup", AddToEndStrategy::class.java) {
        override fun apply(mvpView: ShowcaseView) = mvpView.updateGroup(abstractGroupModel)
    }

    /**
     * Only the latest value is kept, so a show followed by a hide replays as a single hide.
     */
    inner class ShowRefreshProgressCommand(val visible: Boolean) : ViewCommand<ShowcaseView>("showRefreshProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ShowcaseView) = mvpView.showRefreshProgress(visible)
    }

    inner class ShowInternetNotAvailableScreenCommand(val show: Boolean) : ViewCommand<ShowcaseView>("showInternetNotAvailableScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ShowcaseView) = mvpView.showInternetNotAvailableScreen(show)
    }

    /**
     * Replacement goes by command class, not by itemId. Progress for item 5 followed by progress
     * for item 9 leaves only the item 9 call to replay.
     */
    inner class ShowDownloadProgressCommand(val itemId: Int, val progress: Float, val progressType: String) : ViewCommand<ShowcaseView>("showDownloadProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ShowcaseView) = mvpView.showDownloadProgress(itemId, progress, progressType)
    }

    /**
     * OneExecutionStateStrategy stores the command until it has been applied once, and afterApply
     * then removes it. The other commands with this strategy behave the same way.
     */
    inner class ShowProgressCommand(val show: Boolean) : ViewCommand<ShowcaseView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ShowcaseView) = mvpView.showProgress(show)
    }

    inner class ShowMessageCommand(val message: String?) : ViewCommand<ShowcaseView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: ShowcaseView) = mvpView.showMessage(message)
    }

    /**
     * Shares the showMessage name with the string form. Both are skipped, so neither is replayed.
     */
    inner class ShowMessage1Command(val resId: Int) : ViewCommand<ShowcaseView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: ShowcaseView) = mvpView.showMessage(resId)
    }

    /**
     * The action lambda is carried inside the command and reaches the view as given.
     */
    inner class ShowErrorCommand(val errorType: ErrorType, val onActivity: Boolean, val action: (() -> Unit)?) : ViewCommand<ShowcaseView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: ShowcaseView) = mvpView.showError(errorType, onActivity, action)
    }

    inner class HideErrorCommand : ViewCommand<ShowcaseView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: ShowcaseView) = mvpView.hideError()
    }

    inner class HideKeyboardCommand : ViewCommand<ShowcaseView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ShowcaseView) = mvpView.hideKeyboard()
    }

    inner class StartKeepingScreenOnCommand : ViewCommand<ShowcaseView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ShowcaseView) = mvpView.startKeepingScreenOn()
    }

    inner class StopKeepingScreenOnCommand : ViewCommand<ShowcaseView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ShowcaseView) = mvpView.stopKeepingScreenOn()
    }

    /**
     * The command is queued before the view check, so with no view attached it waits for the next
     * attach; afterApply runs only after delivery.
     */
    private fun execute(command: ViewCommand<ShowcaseView>) {
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        // Every attached view receives the same command object.
        views.forEach { command.apply(it) }
        viewCommands.afterApply(command)
    }

    override fun hideBannerViewPager() = execute(HideBannerViewPagerCommand())

    override fun showNextBanner() = execute(ShowNextBannerCommand())

    override fun updateGroup(abstractGroupModel: AbstractGroupModel) = execute(UpdateGroupCommand(abstractGroupModel))

    override fun showRefreshProgress(visible: Boolean) = execute(ShowRefreshProgressCommand(visible))

    override fun showInternetNotAvailableScreen(show: Boolean) = execute(ShowInternetNotAvailableScreenCommand(show))

    override fun showDownloadProgress(itemId: Int, progress: Float, progressType: String) =
        execute(ShowDownloadProgressCommand(itemId, progress, progressType))

    /**
     * The methods from here on are not declared in ShowcaseView itself; they reach this class
     * through BaseMvpView.
     */
    override fun showProgress(show: Boolean) = execute(ShowProgressCommand(show))

    override fun showMessage(message: String?) = execute(ShowMessageCommand(message))

    override fun showMessage(resId: Int) = execute(ShowMessage1Command(resId))

    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) =
        execute(ShowErrorCommand(errorType, onActivity, action))

    override fun hideError() = execute(HideErrorCommand())

    override fun hideKeyboard() = execute(HideKeyboardCommand())

    override fun startKeepingScreenOn() = execute(StartKeepingScreenOnCommand())

    override fun stopKeepingScreenOn() = execute(StopKeepingScreenOnCommand())
}
