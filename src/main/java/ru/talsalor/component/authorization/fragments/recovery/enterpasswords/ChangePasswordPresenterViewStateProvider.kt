/*
 * Gives Moxy a new ChangePasswordView$$State on each getViewState call, as the command-recording
 * view state for ChangePasswordPresenter.
 */
package ru.talsalor.component.authorization.fragments.recovery.enterpasswords

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Provider for view state of [ChangePasswordPresenter]
 */
class `ChangePasswordPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `ChangePasswordView$$State`()
}
