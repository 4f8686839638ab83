package ru.talsalor.component.itemdetail.screens.item.subfragments.maincontent

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy locates this class by the presenter's name plus the "$$ViewStateProvider" suffix
open class `ItemDetailAnnotationPresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Each call builds a new state object, so presenters never share a command queue.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return `ItemDetailAnnotationView$$State`()
    }
}
