/*
 * Supplies Moxy with a new MyCollectionView$$State, the view state that holds and replays commands
 * for this presenter's view.
 */
package ru.talsalor.component.mycollection

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `MyCollectionPresenter$$ViewStateProvider`: ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `MyCollectionView$$State`()
    }
}
