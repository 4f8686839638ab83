/*
 * Gives Moxy a new LoginOpenMailView$$State for each presenter to send view commands through.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.openmail

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `LoginOpenMailPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `LoginOpenMailView$$State`()
    }
}
