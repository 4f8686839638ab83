/*
 * Gives Moxy a new RegistrationFinishView$$State for RegistrationFinishPresenter, which becomes
 * the target of the presenter's viewState calls.
 */
package ru.talsalor.component.authorization.fragments.registration.finish

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `RegistrationFinishPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `RegistrationFinishView$$State`()
    }
}
