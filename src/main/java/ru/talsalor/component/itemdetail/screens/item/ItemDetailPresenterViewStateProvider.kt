package ru.talsalor.component.itemdetail.screens.item

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy locates this provider by its generated class name
class `ItemDetailPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Each call builds a fresh generated view state for this presenter.
     */
    override fun getViewState(): MvpViewState<out MvpView> {

        return `ItemDetailView$$State`()
    }
}
