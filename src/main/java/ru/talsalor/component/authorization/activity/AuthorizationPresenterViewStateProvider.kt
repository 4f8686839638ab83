/*
 * Gives the presenter a new AuthorizationView$$State as its view state, which queues and replays
 * view commands.
 */
package ru.talsalor.component.authorization.activity

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `AuthorizationPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `AuthorizationView$$State`()
    }

}
