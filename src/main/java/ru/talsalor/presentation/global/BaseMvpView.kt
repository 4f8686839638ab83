package ru.talsalor.presentation.global

import androidx.annotation.StringRes
import moxy.MvpView
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

/**
 * Базовый MVP интерфейс
 * с действиями для показа ошибок и сообщений.
 */
interface BaseMvpView : MvpView {

    /**
     * Показать / скрыть прогресс бар во весь экран.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showProgress(show: Boolean)

    /**
     * Показать сообщение.
     * @params message Текст сообщения.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showMessage(message: String?)

    /**
     * Показать сообщение по ресурсу.
     * @params resId Идентификатор ресурса строки.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showMessage(@StringRes resId: Int)

    /**
     * Показать сообщение об ошибке.
     * @params errorType Тип ошибки.
     * @params onActivity Показывать ли сообщение на уровне активити.
     * @params action Действие при нажатии на кнопку в снекбаре.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showError(
        errorType: ErrorType,
        onActivity: Boolean = false,
        action: (() -> Unit)? = null
    )

    /**
     * Скрыть сообщение об ошибке.
     */
    @StateStrategyType(SkipStrategy::class)
    fun hideError()

    /**
     * Скрыть клавиатуру.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun hideKeyboard()

    /**
     * Включить поддержку постоянной подсветки экрана для текущего фрагмента.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun startKeepingScreenOn()

    /**
     * Выключить поддержку постоянной подсветки экрана для текущего фрагмента.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun stopKeepingScreenOn()
}
