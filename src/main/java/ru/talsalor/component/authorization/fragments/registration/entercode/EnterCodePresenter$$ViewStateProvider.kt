/*
 * Supplies Moxy with a new EnterCodeView command-queue state each time the presenter asks for its
 * view state.
 */
package ru.talsalor.component.authorization.fragments.registration.entercode

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `EnterCodePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `EnterCodeView$$State`()
    }
}
