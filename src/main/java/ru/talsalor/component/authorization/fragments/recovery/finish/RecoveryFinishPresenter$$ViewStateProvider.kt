package ru.talsalor.component.authorization.fragments.recovery.finish

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by its class name
class `RecoveryFinishPresenter$$ViewStateProvider` : ViewStateProvider()
{
    /**
     * Each call builds a fresh RecoveryFinishView$$State.
     */
    override fun getViewState(): MvpViewState<out MvpView> = `RecoveryFinishView$$State`()
}
