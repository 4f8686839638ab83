package ru.talsalor.component.itemslist.itemsfilter

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

import ru.talsalor.data.model.domain.FilterTypeModel
import ru.talsalor.presentation.global.BaseMvpView

/**
 * View интерфейс формы фильтров списка контента
 */
@StateStrategyType(value = AddToEndSingleStrategy::class)
interface ItemsFilterView : BaseMvpView {

    /**
     * Обновляет фильтры
     */
    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun updateFilters(filters: List<FilterTypeModel>)

    /**
     * Отменяет действие фильтров
     */
    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun cancelFilters()

    /**
     * Показывает анимацию загрузки данных контента.
     */
    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun showLoadProgress(visible: Boolean)

    /**
     * Отображает состояние отсутствия интернета.
     */
    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun showInternetNotAvailableScreen(show: Boolean)
}
