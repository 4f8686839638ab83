package ru.talsalor.component.authorization.fragments.login.sberbank

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy locates this provider by the presenter's class name plus "$$ViewStateProvider"
class `SberbankLoginPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Each call builds a new state object, so every presenter gets its own command queue.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return `SberbankLoginView$$State`()
    }
}
