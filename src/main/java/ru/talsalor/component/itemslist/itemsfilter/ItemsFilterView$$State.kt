/*
 * Turns every ItemsFilterView call into a command and forwards it to each attached view, so a view
 * that attaches later has the stored commands replayed to it. Each public method wraps its
 * arguments in an inner command class and passes it to viewCommands.beforeApply, which updates the
 * stored queue by the command's strategy. It then calls the same method on every view and finally
 * calls afterApply. The four filter-screen calls use AddToEndSingleStrategy, so only the latest
 * call per tag is kept. Messages and errors use SkipStrategy and are never stored. The keyboard,
 * screen-on and showProgress calls use OneExecutionStateStrategy.
 */
package ru.talsalor.component.itemslist.itemsfilter

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

import ru.talsalor.data.model.domain.FilterTypeModel
import ru.talsalor.presentation.global.ErrorType

class `ItemsFilterView$$State`: MvpViewState<ItemsFilterView>(), ItemsFilterView {
    /**
     * beforeApply must run before the hasNotView check. With no view attached, the strategy has
     * already queued the command for replay on the next attach, and afterApply is skipped because
     * nothing has run yet.
     */
    override fun showInternetNotAvailableScreen(show: Boolean) {
        val command = ShowInternetNotAvailableScreenCommand(show)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showInternetNotAvailableScreen(show)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Example: if updateFilters(a) and then updateFilters(b) arrive while no view is attached,
     * AddToEndSingleStrategy drops the first, so the attaching view receives only b.
     */
    override fun updateFilters(filters: List<FilterTypeModel>) {
        val command = UpdateFiltersCommand(filters)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.updateFilters(filters)
        }
        viewCommands.afterApply(command)
    }

    /**
     * The cancel command stays in the queue for as long as this view state lives. Calling it again
     * only moves it to the end, so a reattaching view is asked to cancel again, after any earlier
     * update and before any later one.
     */
    override fun cancelFilters() {
        val command = CancelFiltersCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.cancelFilters()
        }
        viewCommands.afterApply(command)
    }

    /**
     * Show and hide share the tag showLoadProgress. A call with true followed by one with false
     * leaves only false to replay, so a restored view does not get a stale spinner.
     */
    override fun showLoadProgress(visible: Boolean) {
        val command = ShowLoadProgressCommand(visible)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showLoadProgress(visible)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Both showMessage overloads report the tag showMessage. Under SkipStrategy neither is stored,
     * so a message sent while no view is attached is lost.
     */
    override fun showMessage(message: String?) {
        val command = ShowMessageCommand(message)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showMessage(message)
        }
        viewCommands.afterApply(command)
    }

    override fun showMessage(resId: Int) {
        val command = ShowMessage1Command(resId)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showMessage(resId)
        }
        viewCommands.afterApply(command)
    }

    /**
     * The optional action is handed unchanged to each view, and a null action reaches them as
     * null. Like messages, an error sent while detached is not replayed.
     */
    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
        val command = ShowErrorCommand(errorType, onActivity, action)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showError(errorType, onActivity, action)
        }
        viewCommands.afterApply(command)
    }

    override fun hideError() {
        val command = HideErrorCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.hideError()
        }
        viewCommands.afterApply(command)
    }

    /**
     * With OneExecutionStateStrategy, afterApply removes the command once it has run on a view. If
     * no view is attached, it waits in the queue and runs once on the next attach.
     */
    override fun showProgress(show: Boolean) {
        val command = ShowProgressCommand(show)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showProgress(show)
        }
        viewCommands.afterApply(command)
    }

    override fun hideKeyboard() {
        val command = HideKeyboardCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.hideKeyboard()
        }
        viewCommands.afterApply(command)
    }

    override fun startKeepingScreenOn() {
        val command = StartKeepingScreenOnCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.startKeepingScreenOn()
        }
        viewCommands.afterApply(command)
    }

    override fun stopKeepingScreenOn() {
        val command = StopKeepingScreenOnCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.stopKeepingScreenOn()
        }
        viewCommands.afterApply(command)
    }

    /**
     * Command classes hold the call's arguments so the queue can replay the call later through
     * apply. The tag string given to ViewCommand is what the strategies match when they replace
     * commands.
     */
    inner class StopKeepingScreenOnCommand :
        ViewCommand<ItemsFilterView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ItemsFilterView) {
            mvpView.stopKeepingScreenOn()
        }
    }

    inner class StartKeepingScreenOnCommand :
        ViewCommand<ItemsFilterView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ItemsFilterView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class HideKeyboardCommand :
        ViewCommand<ItemsFilterView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ItemsFilterView) {
            mvpView.hideKeyboard()
        }
    }

    inner class ShowProgressCommand(val show: Boolean) :
        ViewCommand<ItemsFilterView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ItemsFilterView) {
            mvpView.showProgress(show)
        }
    }

    inner class HideErrorCommand : ViewCommand<ItemsFilterView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: ItemsFilterView) {
            mvpView.hideError()
        }
    }

    inner class ShowErrorCommand(val errorType: ErrorType, val onActivity : Boolean, val action: (() -> Unit)?) :
        ViewCommand<ItemsFilterView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: ItemsFilterView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    /**
     * The numeric suffix only separates this Int overload from ShowMessageCommand; both carry the
     * same tag.
     */
    inner class ShowMessage1Command(val resId: Int) :
        ViewCommand<ItemsFilterView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: ItemsFilterView) {
            mvpView.showMessage(resId)
        }
    }

    inner class ShowMessageCommand(val message: String?) :
        ViewCommand<ItemsFilterView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: ItemsFilterView) {
            mvpView.showMessage(message)
        }
    }

    /**
     * beforeApply and afterApply use the strategy class passed here for this call, not the
     * annotation on the interface method.
     */
    inner class ShowLoadProgressCommand(val visible: Boolean) :
        ViewCommand<ItemsFilterView>("showLoadProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ItemsFilterView) {
            mvpView.showLoadProgress(visible)
        }
    }

    inner class CancelFiltersCommand :
        ViewCommand<ItemsFilterView>("cancelFilters", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ItemsFilterView) {
            mvpView.cancelFilters()
        }
    }

    inner class UpdateFiltersCommand(val filters: List<FilterTypeModel>) :
        ViewCommand<ItemsFilterView>("updateFilters", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ItemsFilterView) {
            mvpView.updateFilters(filters)
        }
    }

    inner class ShowInternetNotAvailableScreenCommand(val show: Boolean) :
        ViewCommand<ItemsFilterView>("showInternetNotAvailableScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ItemsFilterView) {
            mvpView.showInternetNotAvailableScreen(show)
        }
    }
}
