/*
 * Supplies the view state for the presenter by returning a new `EnterEmailToLoginView$$State` on
 * each call.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.enteremail

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `EnterEmailToLoginPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `EnterEmailToLoginView$$State`()
}
