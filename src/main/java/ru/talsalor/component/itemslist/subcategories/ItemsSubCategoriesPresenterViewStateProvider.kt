/*
 * Supplies a new ItemsSubCategoriesView$$State on each call, which serves as the presenter's
 * viewState for queuing and replaying view commands.
 */
package ru.talsalor.component.itemslist.subcategories

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ItemsSubCategoriesPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `ItemsSubCategoriesView$$State`()
    }
}
