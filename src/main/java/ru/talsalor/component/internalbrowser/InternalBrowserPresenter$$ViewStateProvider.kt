package ru.talsalor.component.internalbrowser

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies Moxy with the view state that records InternalBrowserView commands.
 */
class `InternalBrowserPresenter$$ViewStateProvider`: ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `InternalBrowserView$$State`()
    }
}
