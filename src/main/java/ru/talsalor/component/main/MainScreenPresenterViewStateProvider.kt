/*
 * Supplies Moxy with a new MainScreenView$$State instance as the view state for
 * MainScreenPresenter.
 */
package ru.talsalor.component.main

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `MainScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `MainScreenView$$State`()
}
