package ru.talsalor.component.itemslist.itemsfilter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Инстанцирует ViewState формы фильтров списка контента
 *
 * @see [ItemsFilterView$$State]
 */
class `ItemsFilterPresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Returns a new state on every call, with no commands queued yet.
     */
    override fun getViewState(): MvpViewState<out MvpView?> {
        return `ItemsFilterView$$State`()
    }

}
