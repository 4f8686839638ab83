/*
 * Gives Moxy a new RetailLoginView$$State instance each time RetailLoginPresenter's view state is
 * requested.
 */
package ru.talsalor.component.authorization.fragments.login.retail2

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `RetailLoginPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `RetailLoginView$$State`()
    }
}
