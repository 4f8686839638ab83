/*
 * Gives Moxy a new TestStepView$$State on each call, and that state records the commands sent to
 * TestStepView.
 */
package ru.talsalor.component.itemdetail.screens.test.step

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `TestStepPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `TestStepView$$State`()
    }
}
