/*
 * Declares the screen contract. Methods without their own strategy annotation default to
 * AddToEndSingleStrategy, which keeps only the latest call per command.
 */
package ru.talsalor.component.itemdetail.screens.item.subfragments.maincontent

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(value = AddToEndSingleStrategy::class)
interface ItemDetailAnnotationView : BaseMvpView {
    /**
     * Overrides that default, so every initScreen call is kept and replayed.
     */
    @StateStrategyType(AddToEndStrategy::class)
    fun initScreen(itemModel: ItemViewModel, categories: List<CategoryModel>)
}
