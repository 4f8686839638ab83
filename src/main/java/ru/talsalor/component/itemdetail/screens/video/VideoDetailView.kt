/*
 * Declares the commands the video detail presenter can send to its screen, each tagged with a Moxy
 * state strategy that decides how VideoDetailView$$State saves them and replays them to views that
 * attach later.
 */
package ru.talsalor.component.itemdetail.screens.video

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.environment.billing.BillingInteractor
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.presentation.global.BaseMvpView

/**
 * Default for any method here without its own annotation; every method shown either repeats it or
 * names SkipStrategy.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface VideoDetailView : BaseMvpView {

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initToolbar(itemType: ItemType, itemSubType: ItemSubType)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initScreen(itemModel: ItemViewModel, categories: List<CategoryModel>)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initFullscreenDialogForPlayer()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun openFullscreenPlayerDialog()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun closeFullscreenPlayerDialog()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun hideBottomNavigationBar()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun dismissFullscreenPlayerDialog()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setRotationSensorListener()

    /**
     * The Triple holds an Int, a Float and a String; only the newest value is kept for replay.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun updateProgress(progress: Triple<Int, Float, String>)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setProgressViewVisibility(visible: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun changeMiniPlayerBottomSheetVisibility(visible: Boolean)

    /**
     * Saved like screen state, so the latest buyBook call, with its billing objects and callbacks,
     * is replayed to each newly attached view.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun buyBook(billingInteractor: BillingInteractor, googleId: String, onCancelled: () -> Unit, onSuccess: (cancelled: Boolean) -> Unit, disposableManager: DisposableManager)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun requestAudioFocus()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun abandonAudioFocus()

    /**
     * SkipStrategy keeps this out of the saved state, so it reaches only the views attached when
     * it is called; internalUpdatePlayerViewReference works the same way.
     */
    @StateStrategyType(SkipStrategy::class)
    fun internalUpdateCurrentVideoInfo()

    @StateStrategyType(SkipStrategy::class)
    fun internalUpdatePlayerViewReference()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showRefreshProgress(visible: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun shareItem(url: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showInternetNotAvailableScreen(show: Boolean)
}
