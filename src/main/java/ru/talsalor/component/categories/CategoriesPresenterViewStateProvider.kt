/*
 * Supplies CategoriesPresenter's viewState. Each call creates a new `CategoriesView$$State`.
 */
package ru.talsalor.component.categories

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `CategoriesPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `CategoriesView$$State`()
}
