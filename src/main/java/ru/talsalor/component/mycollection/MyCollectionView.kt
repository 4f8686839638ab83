/*
 * Declares the calls a presenter makes on this screen and, through Moxy strategy annotations, how
 * each call is remembered. The strategy decides whether a call is replayed in full, kept only in
 * its latest form, or delivered once to views that attach later.
 */
package ru.talsalor.component.mycollection

import android.view.View

import java.lang.ref.WeakReference

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.presentation.global.BaseMvpView

/**
 * Default for members without their own annotation: only the newest call of a method is kept and
 * replayed to a newly attached view.
 */
@StateStrategyType(value = AddToEndSingleStrategy::class)
interface MyCollectionView : BaseMvpView {

    /**
     * Every call is appended and replayed in order, so all group updates survive view recreation,
     * not just the last one.
     */
    @StateStrategyType(value = AddToEndStrategy::class)
    fun updateGroup(abstractGroupModel: ItemGroupModel)

    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun showRefreshProgress(visible: Boolean)

    /**
     * Delivered once and then dropped, so the menu is not reopened after a rotation. The button is
     * held through a WeakReference so a queued command does not keep a destroyed view alive.
     */
    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun showContextMenuForItem(
        itemModel: ItemViewModel,
        buttonViewReference: WeakReference<View>,
        addItemToWishlist: (item: ItemViewModel) -> Unit,
        addItemToArchive: (itemId: String, item: ItemViewModel) -> Unit,
        removeItemFromWishlist: (item: ItemViewModel) -> Unit,
        removeItemFromArchive: (item: ItemViewModel) -> Unit,
        removeItemFromInventory: (itemId: String, item: ItemViewModel) -> Unit,
        deleteFile: (fileName: String, item: ItemViewModel) -> Unit,
        showItemCard: (item: ItemViewModel) -> Unit,
        downloadItemInteractor: DownloadItemInteractor
    )

    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun updateReadingProgress(itemProgress: ItemProgressModel)

    /**
     * Kept as a single command by method name, so only the most recent progress report is
     * replayed, whichever item it was for.
     */
    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun updateItemDownloadProgress(itemId: Int, progress: Float, progressType: String?)

    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun updateItem(itemModel: ItemViewModel)

}
