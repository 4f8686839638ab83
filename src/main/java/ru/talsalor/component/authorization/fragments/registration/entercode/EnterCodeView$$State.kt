/*
 * Stands between the presenter and its views, recording each EnterCodeView call as a command
 * before forwarding it. Every method wraps its arguments in a command, passes it to
 * viewCommands.beforeApply, calls the same method on each attached view, then calls afterApply.
 * With no view attached it returns right after beforeApply, so a view attached later only gets
 * commands its strategy kept. Screen-state commands use AddToEndSingleStrategy, messages and
 * errors use SkipStrategy, and progress, keyboard and screen-on commands use
 * OneExecutionStateStrategy.
 */
package ru.talsalor.component.authorization.fragments.registration.entercode

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

import ru.talsalor.presentation.global.ErrorType

/**
 * Implements EnterCodeView itself, so the presenter's viewState is called exactly as if it were
 * the view.
 */
class `EnterCodeView$$State` : MvpViewState<EnterCodeView>(), EnterCodeView {
  
  /**
   * Replayed through apply when a view attaches; under AddToEndSingleStrategy only the latest
   * command of this kind stays queued, so repeated init calls replay once.
   */
  inner class InitScreenCommand : ViewCommand<EnterCodeView>("initScreen", AddToEndSingleStrategy::class.java) {
    override fun apply(view: EnterCodeView) {
      view.initScreen()
    }
  }
  
  override fun initScreen() {
    val command = InitScreenCommand()
    // beforeApply lets the strategy update the queue first, so the command is recorded even when
    // no view is attached.
    viewCommands.beforeApply(command)
    
    // With no view the call ends here, and any command the strategy queued is applied when a view
    // attaches.
    if (hasNotView()) {
      return
    }
    
    for (view in views) {
      view.initScreen()
    }
    
    // Only reached when views exist; afterApply lets the strategy drop or keep the command once
    // they have received it.
    viewCommands.afterApply(command)
  }

  
  /**
   * Carries the flag, so a view attached later gets the last value set, for example false right
   * after first attach.
   */
  inner class SetEnterCompanyCodeButtonEnabledCommand(val enable: Boolean) : ViewCommand<EnterCodeView>("setEnterCompanyCodeButtonEnabled", AddToEndSingleStrategy::class.java) {
    override fun apply(view: EnterCodeView) {
      view.setEnterCompanyCodeButtonEnabled(enable)
    }
  }
  
  override fun setEnterCompanyCodeButtonEnabled(enable: Boolean) {
    val command = SetEnterCompanyCodeButtonEnabledCommand(enable)
    viewCommands.beforeApply(command)
    
    if (hasNotView()) {
      return
    }
    
    for (view in views) {
      view.setEnterCompanyCodeButtonEnabled(enable)
    }
    
    viewCommands.afterApply(command)
  }

  
  /**
   * Kept queued under AddToEndSingleStrategy, so a re-attached view also shows the switched
   * subtext.
   */
  inner class SwitchSubtextToCannotRegisterCommand : ViewCommand<EnterCodeView>("switchSubtextToCannotRegister", AddToEndSingleStrategy::class.java) {
    override fun apply(view: EnterCodeView) {
      view.switchSubtextToCannotRegister()
    }
  }
  
  override fun switchSubtextToCannotRegister() {
    val command = SwitchSubtextToCannotRegisterCommand()
    viewCommands.beforeApply(command)
    
    if (hasNotView()) {
      return
    }
    
    for (view in views) {
      view.switchSubtextToCannotRegister()
    }
    
    viewCommands.afterApply(command)
  }

  
  /**
   * SkipStrategy keeps nothing in the queue, so a message sent while no view is attached is lost
   * and is not replayed on re-attach.
   */
  inner class ShowMessageCommand(val message: String?) : ViewCommand<EnterCodeView>("showMessage", SkipStrategy::class.java) {
    override fun apply(view: EnterCodeView) {
      view.showMessage(message)
    }
  }
  
  /**
   * Показать сообщение [message]
   */
  override fun showMessage(message: String?) {
    val command = ShowMessageCommand(message)
    viewCommands.beforeApply(command)
    
    if (hasNotView()) {
      return
    }
    
    for (view in views) {
      view.showMessage(message)
    }
    
    viewCommands.afterApply(command)
  }

  
  /**
   * Shares the showMessage tag with ShowMessageCommand but carries a string resource id instead of
   * text.
   */
  inner class ShowMessage1Command(val resId: Int) : ViewCommand<EnterCodeView>("showMessage", SkipStrategy::class.java) {
    override fun apply(view: EnterCodeView) {
      view.showMessage(resId)
    }
  }
  
  /**
   * Показать сообщение [resId]
   */
  override fun showMessage(resId: Int) {
    val command = ShowMessage1Command(resId)
    viewCommands.beforeApply(command)
    
    if (hasNotView()) {
      return
    }
    
    for (view in views) {
      view.showMessage(resId)
    }
    
    viewCommands.afterApply(command)
  }

  
  /**
   * The nullable action lambda is stored in the command and passed to the view unchanged.
   */
  inner class ShowErrorCommand(val errorType: ErrorType, val onActivity: Boolean, val action: (() -> Unit)?) : ViewCommand<EnterCodeView>("showError", SkipStrategy::class.java) {
    override fun apply(view: EnterCodeView) {
      view.showError(errorType, onActivity, action)
    }
  }
  
  /**
   * Показать ошибку [errorType]
   */
  override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
    val command = ShowErrorCommand(errorType, onActivity, action)
    viewCommands.beforeApply(command)
    
    if (hasNotView()) {
      return
    }
    
    for (view in views) {
      view.showError(errorType, onActivity, action)
    }
    
    viewCommands.afterApply(command)
  }

  
  inner class HideErrorCommand : ViewCommand<EnterCodeView>("hideError", SkipStrategy::class.java) {
    override fun apply(view: EnterCodeView) {
      view.hideError()
    }
  }
  
  /**
   * Скрыть ошибку
   */
  override fun hideError() {
    val command = HideErrorCommand()
    viewCommands.beforeApply(command)
    
    if (hasNotView()) {
      return
    }
    
    for (view in views) {
      view.hideError()
    }
    
    viewCommands.afterApply(command)
  }

  
  /**
   * OneExecutionStateStrategy keeps the command while no view is attached and applies it once to
   * the next view, so a progress change made meanwhile still arrives a single time.
   */
  inner class ShowProgressCommand(val show: Boolean) : ViewCommand<EnterCodeView>("showProgress", OneExecutionStateStrategy::class.java) {
    override fun apply(view: EnterCodeView) {
      view.showProgress(show)
    }
  }
  
  /**
   * Показать или скрыть прелоадер
   */
  override fun showProgress(show: Boolean) {
    val command = ShowProgressCommand(show)
    viewCommands.beforeApply(command)
    
    if (hasNotView()) {
      return
    }
    
    for (view in views) {
      view.showProgress(show)
    }
    
    viewCommands.afterApply(command)
  }

  
  /**
   * Same one-time delivery as showProgress, so a hide request made while detached still reaches
   * the next view once.
   */
  inner class HideKeyboardCommand : ViewCommand<EnterCodeView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
    override fun apply(view: EnterCodeView) {
      view.hideKeyboard()
    }
  }
  
  /**
   * Скрывает клавиатуру
   */
  override fun hideKeyboard() {
    val command = HideKeyboardCommand()
    viewCommands.beforeApply(command)
    
    if (hasNotView()) {
      return
    }
    
    for (view in views) {
      view.hideKeyboard()
    }
    
    viewCommands.afterApply(command)
  }

  
  /**
   * Start and stop are separate queued commands, each applied once, so a view attached later
   * receives them in the order they were called.
   */
  inner class StartKeepingScreenOnCommand : ViewCommand<EnterCodeView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
    override fun apply(view: EnterCodeView) {
      view.startKeepingScreenOn()
    }
  }
  
  /**
   * Сохраняет экран включенным
   */
  override fun startKeepingScreenOn() {
    val command = StartKeepingScreenOnCommand()
    viewCommands.beforeApply(command)
    
    if (hasNotView()) {
      return
    }
    
    for (view in views) {
      view.startKeepingScreenOn()
    }
    
    viewCommands.afterApply(command)
  }

  
  inner class StopKeepingScreenOnCommand : ViewCommand<EnterCodeView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
    override fun apply(view: EnterCodeView) {
      view.stopKeepingScreenOn()
    }
  }
  
  /**
   * Перестаёт удерживать экран включенным
   */
  override fun stopKeepingScreenOn() {
    val command = StopKeepingScreenOnCommand()
    viewCommands.beforeApply(command)
    
    if (hasNotView()) {
      return
    }
    
    for (view in views) {
      view.stopKeepingScreenOn()
    }
    
    viewCommands.afterApply(command)
  }

  
}
