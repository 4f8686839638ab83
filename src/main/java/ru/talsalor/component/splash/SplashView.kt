/*
 * Declares the splash screen view's two initialisation calls, with or without an offer model;
 * replay keeps only the latest call of each.
 */
package ru.talsalor.component.splash

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

import ru.talsalor.data.model.domain.FullOfferModel
import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndSingleStrategy::class)
interface SplashView : BaseMvpView {

    fun initSplashScreenForSac(offerModel: FullOfferModel?)
    fun initSplashScreenNotForSac()
}
