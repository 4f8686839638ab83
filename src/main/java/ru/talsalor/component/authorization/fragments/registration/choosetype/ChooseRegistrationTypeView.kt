package ru.talsalor.component.authorization.fragments.registration.choosetype

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

import ru.talsalor.presentation.global.BaseMvpView

/**
 * Вью выбора метода регистрации
 */

@StateStrategyType(AddToEndSingleStrategy::class)
interface ChooseRegistrationTypeView : BaseMvpView
