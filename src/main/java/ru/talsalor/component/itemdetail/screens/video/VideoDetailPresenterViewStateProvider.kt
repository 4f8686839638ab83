/*
 * Supplies Moxy with a new VideoDetailView state object for this presenter.
 */
package ru.talsalor.component.itemdetail.screens.video

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `VideoDetailPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `VideoDetailView$$State`()
}
