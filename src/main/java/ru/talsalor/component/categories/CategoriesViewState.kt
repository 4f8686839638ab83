/*
 * Records every call the presenter makes on the category screen and forwards it to any attached
 * views, so that a view that attaches later or is recreated can be brought up to date. Each
 * override wraps its arguments in a command and lets the command queue apply that command's
 * strategy. It then delivers the call directly when views exist and finally gives the strategy its
 * after-delivery step. AddToEndSingle commands keep only the latest call of their kind, Skip
 * commands are never stored, and OneExecutionState commands are replayed once and then dropped.
 */
package ru.talsalor.component.categories

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.presentation.global.ErrorType

class `CategoriesView$$State` : MvpViewState<CategoriesView>(), CategoriesView {
    /**
     * Holds the list and the callback so that they can be replayed. The stored lambda, and
     * anything it captures, stays referenced until a newer showCategories call replaces this
     * command.
     */
    inner class ShowCategoriesCommand(
        val list: List<CategoryModel>,
        val categoryClick: ((categoryId: Int, contentType: ContentType, categoryName: String) -> Unit)?
    ) : ViewCommand<CategoriesView>("showCategories", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: CategoriesView) {
            mvpView.showCategories(list, categoryClick)
        }
    }

    override fun showCategories(
        list: List<CategoryModel>,
        categoryClick: ((categoryId: Int, contentType: ContentType, categoryName: String) -> Unit)?
    ) {
        val command = ShowCategoriesCommand(list, categoryClick)
        // Queued before the view check so that the call is remembered even while no view is
        // attached. For example, showCategories(a) then showCategories(b) while detached leaves
        // only b queued, and an attaching view receives b alone.
        viewCommands.beforeApply(command)

        // With no view there is nothing to deliver, so afterApply is skipped and the command waits
        // in the queue for attachment.
        if (hasNotView()) return

        views.forEach {
            it.showCategories(list, categoryClick)
        }

        viewCommands.afterApply(command)
    }

    inner class ShowInternetNotAvailableScreenCommand(
        val show: Boolean
    ) : ViewCommand<CategoriesView>("showInternetNotAvailableScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: CategoriesView) {
            mvpView.showInternetNotAvailableScreen(show)
        }
    }

    override fun showInternetNotAvailableScreen(show: Boolean) {
        val command = ShowInternetNotAvailableScreenCommand(show)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showInternetNotAvailableScreen(show)
        }

        viewCommands.afterApply(command)
    }

    inner class ShowRefreshProgressCommand(
        val visible: Boolean
    ) : ViewCommand<CategoriesView>("showRefreshProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: CategoriesView) {
            mvpView.showRefreshProgress(visible)
        }
    }

    override fun showRefreshProgress(visible: Boolean) {
        val command = ShowRefreshProgressCommand(visible)
        // Calling with true and then false while detached leaves only the false command, so a
        // reattached view hides the indicator without first showing it.
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showRefreshProgress(visible)
        }

        viewCommands.afterApply(command)
    }

    /**
     * The Skip strategy means the message reaches only views attached right now. A message sent
     * while detached is lost and never replayed.
     */
    inner class ShowMessageCommand(
        val message: String?
    ) : ViewCommand<CategoriesView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: CategoriesView) {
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
     * Shares the showMessage tag with the String overload. The numeric suffix only separates the
     * two class names, and because both use Skip, neither is stored.
     */
    inner class ShowMessage1Command(
        val resId: Int
    ) : ViewCommand<CategoriesView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: CategoriesView) {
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
     * Passes the optional action only to views attached now. Nothing is kept, so a recreated view
     * does not show the error again.
     */
    inner class ShowErrorCommand(
        val errorType: ErrorType,
        val onActivity: Boolean,
        val action: (() -> Unit)?
    ) : ViewCommand<CategoriesView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: CategoriesView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    override fun showError(
        errorType: ErrorType,
        onActivity: Boolean,
        action: (() -> Unit)?
    ) {
        val command = ShowErrorCommand(errorType, onActivity, action)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showError(errorType, onActivity, action)
        }

        viewCommands.afterApply(command)
    }

    inner class HideErrorCommand : ViewCommand<CategoriesView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: CategoriesView) {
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
     * One-execution commands stay queued until they have been delivered once, then they are
     * removed. Progress toggled while detached is replayed in order on attach, with each call
     * delivered once.
     */
    inner class ShowProgressCommand(
        val show: Boolean
    ) : ViewCommand<CategoriesView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: CategoriesView) {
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

        // For this strategy afterApply removes the command again, so a view attached later does
        // not receive a progress call that live views already got.
        viewCommands.afterApply(command)
    }

    inner class HideKeyboardCommand : ViewCommand<CategoriesView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: CategoriesView) {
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
     * Start and stop are separate one-execution commands. If both arrive while detached, both are
     * replayed in call order, and the screen ends in whichever state came last.
     */
    inner class StartKeepingScreenOnCommand : ViewCommand<CategoriesView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: CategoriesView) {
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

    inner class StopKeepingScreenOnCommand : ViewCommand<CategoriesView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: CategoriesView) {
            mvpView.stopKeepingScreenOn()
        }
    }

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
