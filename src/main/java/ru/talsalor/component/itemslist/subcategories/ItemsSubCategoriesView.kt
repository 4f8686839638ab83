/*
 * Screen contract for the subcategory list. The interface-level strategy covers any method
 * declared here without its own annotation.
 */
package ru.talsalor.component.itemslist.subcategories

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.StateStrategyType

import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(value = AddToEndSingleStrategy::class)
interface ItemsSubCategoriesView : BaseMvpView {

    /**
     * AddToEndStrategy keeps every call in the queue, so each list delivered is replayed, in
     * order, to a view that attaches again.
     */
    @StateStrategyType(value = AddToEndStrategy::class)
    fun showSubCategories(categories: List<CategoryModel>)
}
