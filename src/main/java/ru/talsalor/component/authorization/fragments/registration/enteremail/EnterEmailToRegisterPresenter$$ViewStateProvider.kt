/*
 * Supplies Moxy with a new EnterEmailToRegisterView$$State whenever it asks for this presenter's
 * view state.
 */
package ru.talsalor.component.authorization.fragments.registration.enteremail

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `EnterEmailToRegisterPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `EnterEmailToRegisterView$$State`()
    }
}
