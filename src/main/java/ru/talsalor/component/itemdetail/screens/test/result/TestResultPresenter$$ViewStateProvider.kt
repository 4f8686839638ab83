/*
 * Supplies Moxy with a new TestResultView$$State each time getViewState is called for the
 * presenter.
 */
package ru.talsalor.component.itemdetail.screens.test.result

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `TestResultPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `TestResultView$$State`()
    }
}
