/*
 * Supplies TestDetailPresenter's view state by creating a new TestDetailView$$State, which queues
 * and replays view commands.
 */
package ru.talsalor.component.itemdetail.screens.test.detail

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `TestDetailPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `TestDetailView$$State`()
    }
}
