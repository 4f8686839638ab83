/*
 * Declares the search screen's view commands and, through annotations, how each is kept for a view
 * that attaches later. AddToEndSingleStrategy is the default, label, group and adapter calls use
 * AddToEndStrategy, and focus and the context menu use OneExecutionStateStrategy.
 */
package ru.talsalor.component.search

import android.view.View

import java.lang.ref.WeakReference

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

import ru.talsalor.data.model.presentation.AbstractGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndSingleStrategy::class)
interface SearchView : BaseMvpView {
    /**
     * Show and hide both use AddToEndStrategy, so calls made while detached replay in order. A
     * show followed by a hide replays as show, then hide, and leaves the label hidden.
     */
    @StateStrategyType(AddToEndStrategy::class)
    fun showNoInternetLabel()

    @StateStrategyType(AddToEndStrategy::class)
    fun hideNoInternetLabel()

    fun initScreen(offerId: Int, noInternetSubtitle: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun updateItemDownloadProgress(itemId: Int, progress: Float, progressType: String)

    /**
     * Every group update is kept and replayed in call order, unlike updateItem, where only the
     * newest call survives.
     */
    @StateStrategyType(AddToEndStrategy::class)
    fun updateGroup(abstractGroupModel: AbstractGroupModel)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun updateItem(itemModel: ItemViewModel)

    @StateStrategyType(AddToEndStrategy::class)
    fun checkEmptyAdapter()

    @StateStrategyType(AddToEndStrategy::class)
    fun clearAdapter()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun setSearchFieldFocused(focused: Boolean)

    /**
     * Runs once per call and is then dropped, so a view that attaches later does not reopen the
     * menu. The button is passed as a WeakReference so that a queued call does not keep that View
     * alive.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showContextMenuForItem(itemModel: ItemViewModel,
                               buttonViewReference: WeakReference<View>,
                               addItemToWishlist: (itemModel: ItemViewModel) -> Unit,
                               addItemToArchive: (itemTag: String, itemModel: ItemViewModel) -> Unit,
                               removeItemFromWishlist: (itemModel: ItemViewModel) -> Unit,
                               removeItemFromArchive: (itemModel: ItemViewModel) -> Unit,
                               removeItemFromInventory: (itemTag: String, itemModel: ItemViewModel) -> Unit,
                               deleteFile: (itemTag: String, itemModel: ItemViewModel) -> Unit,
                               showItemCard: (itemModel: ItemViewModel) -> Unit,
                               downloadItemInteractor: DownloadItemInteractor
    )
}
