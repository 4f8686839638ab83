package ru.talsalor.component.showcase

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.talsalor.data.model.presentation.AbstractGroupModel
import ru.talsalor.presentation.global.BaseMvpView

/**
 * Экран витрины: группы контента, баннеры, состояние загрузки.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface ShowcaseView : BaseMvpView {

    fun hideBannerViewPager()

    /**
     * Листает баннер; пропущенный шаг при отсутствии вью не повторяется.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showNextBanner()

    /**
     * Каждая группа хранится, так что пересозданная вью получает все группы по порядку.
     */
    @StateStrategyType(AddToEndStrategy::class)
    fun updateGroup(abstractGroupModel: AbstractGroupModel)

    fun showRefreshProgress(visible: Boolean)

    fun showInternetNotAvailableScreen(show: Boolean)

    fun showDownloadProgress(itemId: Int, progress: Float, progressType: String)
}
