package ru.talsalor.component.reader.react.readBook

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies Moxy with the view state that records ReadBookView commands.
 */
class `ReadBookPresenter$$ViewStateProvider`: ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `ReadBookView$$State`()
    }
}
