package ru.talsalor.component.authorization.fragments.login.corporate

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by its class name
class `CorporateLoginPresenter$$ViewStateProvider` : ViewStateProvider()
{
    /**
     * Each call builds a fresh CorporateLoginView$$State.
     */
    override fun getViewState(): MvpViewState<out MvpView> = `CorporateLoginView$$State`()
}
