package ru.talsalor.component.userprofile

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy locates this provider and the view state class by their generated names
class `UserProfilePresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Each call creates a new generated state object for the UserProfileView commands.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return `UserProfileView$$State`()
    }
}
