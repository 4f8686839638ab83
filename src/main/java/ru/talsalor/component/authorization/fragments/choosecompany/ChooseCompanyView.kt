package ru.talsalor.component.authorization.fragments.choosecompany

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.presentation.global.BaseMvpView

/**
 * The list of companies (offers) to choose from.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface ChooseCompanyView : BaseMvpView {

    /**
     * Only the latest list is kept, so a recreated view is filled once with it.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initScreen(offers: List<OfferPresentationModel>)
}
