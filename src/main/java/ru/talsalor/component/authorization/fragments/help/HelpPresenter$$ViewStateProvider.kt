/*
 * Gives Moxy a new HelpView$$State, which records and replays view commands for HelpPresenter.
 */
package ru.talsalor.component.authorization.fragments.help

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `HelpPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = `HelpView$$State`()
}
