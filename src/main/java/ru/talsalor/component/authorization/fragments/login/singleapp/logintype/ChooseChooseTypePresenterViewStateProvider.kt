/*
 * Gives Moxy a new ChooseLoginTypeView$$State on each call, to hold and replay commands for this
 * presenter.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.logintype

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ChooseChooseTypePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `ChooseLoginTypeView$$State`()
}
