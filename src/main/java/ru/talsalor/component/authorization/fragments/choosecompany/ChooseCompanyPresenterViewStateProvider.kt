/*
 * Gives Moxy a new ChooseCompanyView$$State as the view state for ChooseCompanyPresenter.
 */
package ru.talsalor.component.authorization.fragments.choosecompany

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ChooseCompanyPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `ChooseCompanyView$$State`()
}
