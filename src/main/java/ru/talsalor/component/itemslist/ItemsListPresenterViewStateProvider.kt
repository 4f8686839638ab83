/*
 * Supplies Moxy with a new ItemsListView$$State as this presenter's view state.
 */
package ru.talsalor.component.itemslist

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ItemsListPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> =
        `ItemsListView$$State`()
}
