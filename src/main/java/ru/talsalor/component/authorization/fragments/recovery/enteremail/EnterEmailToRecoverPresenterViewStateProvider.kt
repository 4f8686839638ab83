/*
 * Tells Moxy which view state to build for the presenter: a new EnterEmailToRecoverView$$State on
 * each call.
 */
package ru.talsalor.component.authorization.fragments.recovery.enteremail

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `EnterEmailToRecoverPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `EnterEmailToRecoverView$$State`()
}
