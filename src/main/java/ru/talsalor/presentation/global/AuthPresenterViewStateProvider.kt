/*
 * Gives Moxy a new base MvpView state for AuthPresenter each time a view state is requested.
 */
package ru.talsalor.presentation.global

import moxy.MvpView
import moxy.`MvpView$$State`
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `AuthPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView?> {
        val view = `MvpView$$State`()
        return view
    }
}
