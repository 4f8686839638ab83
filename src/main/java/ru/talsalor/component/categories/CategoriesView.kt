/*
 * Defines the category screen contract: the presenter pushes a category list with an optional
 * click callback and toggles a refresh indicator and an offline screen. For replay to a recreated
 * view, each method keeps only its latest call.
 */
package ru.talsalor.component.categories

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndSingleStrategy::class)
interface CategoriesView : BaseMvpView {

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showCategories(
        list: List<CategoryModel>,
        categoryClick: ((categoryId: Int, contentType: ContentType, categoryName: String) -> Unit)?
    )

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showRefreshProgress(visible: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showInternetNotAvailableScreen(show: Boolean)
}
