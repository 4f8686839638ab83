/*
 * Supplies Moxy with a new `EnterPasswordToLoginView$$State` each time a view state is requested
 * for this presenter.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.password

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `EnterPasswordToLoginPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `EnterPasswordToLoginView$$State`()
    }
}
