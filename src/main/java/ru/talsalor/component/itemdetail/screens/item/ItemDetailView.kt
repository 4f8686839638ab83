/*
 * Declares the commands the item-detail presenter sends to its screen: toolbar and screen setup,
 * download progress, purchase, sharing, refresh and offline states. Each annotation picks the Moxy
 * strategy that decides whether a call is kept and replayed to a view attached later. The
 * interface default keeps only the latest call of each kind.
 */
package ru.talsalor.component.itemdetail.screens.item

import kotlin.Triple
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.environment.billing.BillingInteractor
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(value = AddToEndSingleStrategy::class)
interface ItemDetailView : BaseMvpView {
    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun initToolbar(itemType: ItemType, itemSubType: ItemSubType)

    /**
     * AddToEndStrategy keeps every call, so a reattached view replays each initScreen in order,
     * not just the last one.
     */
    @StateStrategyType(value = AddToEndStrategy::class)
    fun initScreen(itemModel: ItemViewModel, categories: List<CategoryModel>)

    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun updateProgress(
        itemModel: ItemViewModel,
        progress: Triple<Int, Float, String>
    )

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setProgressViewVisibility(visible: Boolean)

    /**
     * The billing interactor, callbacks and disposable manager are passed to the view, which runs
     * the purchase with them and reports back through onCancelled or onSuccess.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun buyBook(
        billingInteractor: BillingInteractor,
        googleId: String,
        onCancelled: () -> Unit,
        onSuccess: (Boolean) -> Unit,
        disposableManager: DisposableManager
    )

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun shareItem(url: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showRefreshProgress(visible: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showInternetNotAvailableScreen(show: Boolean)
}
