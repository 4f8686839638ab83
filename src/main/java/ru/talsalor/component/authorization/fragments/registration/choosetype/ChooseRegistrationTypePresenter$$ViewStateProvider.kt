/*
 * Gives Moxy a new view state for each ChooseRegistrationTypePresenter, which records the calls
 * made on its view.
 */
package ru.talsalor.component.authorization.fragments.registration.choosetype

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ChooseRegistrationTypePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `ChooseRegistrationTypeView$$State`()
    }
}
