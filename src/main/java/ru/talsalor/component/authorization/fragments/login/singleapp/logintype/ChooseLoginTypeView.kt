/*
 * Defines what the login-type screen can do: the BaseMvpView commands plus initScreen. Under
 * AddToEndSingleStrategy, only the latest initScreen call is kept to replay to views that attach
 * later.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.logintype

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndSingleStrategy::class)
interface ChooseLoginTypeView  : BaseMvpView {

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initScreen()
}
