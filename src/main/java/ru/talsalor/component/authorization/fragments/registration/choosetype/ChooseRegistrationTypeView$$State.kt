/*
 * Keeps a list of view calls as Moxy commands and forwards each call to every attached
 * ChooseRegistrationTypeView. Each public method builds a command holding its arguments and hands
 * it to viewCommands.beforeApply. If no view is attached it returns there; otherwise it calls the
 * same method on each view and then calls afterApply. Each inner command class re-invokes its view
 * method in apply, so the strategy can replay it to a view that attaches later. The strategy set
 * on each command decides whether it is kept: SkipStrategy commands are dropped, and
 * OneExecutionStateStrategy commands are delivered once.
 */
package ru.talsalor.component.authorization.fragments.registration.choosetype

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

import ru.talsalor.presentation.global.ErrorType

/**
 * Вью выбора метода регистрации
 */

class `ChooseRegistrationTypeView$$State` : MvpViewState<ChooseRegistrationTypeView>(), ChooseRegistrationTypeView {

	override fun showMessage(message: String?) {
		val command = ShowMessageCommand(message)
		viewCommands.beforeApply(command)

		// On this early return afterApply is skipped, and only the strategy decides what happens.
		// The SkipStrategy command for a String message is dropped, so a message sent while
		// detached is lost.
		if (hasNotView()) {
			return
		}

		views.forEach {
			it.showMessage(message)
		}

		// afterApply runs only after every attached view has received the call, so the strategy
		// sees the command as delivered.
		viewCommands.afterApply(command)
	}

	override fun showMessage(resId: Int) {
		// The Int overload needs its own command class but shares the "showMessage" tag with the
		// String overload.
		val command = ShowMessage1Command(resId)
		viewCommands.beforeApply(command)

		if (hasNotView()) {
			return
		}

		views.forEach {
			it.showMessage(resId)
		}

		viewCommands.afterApply(command)
	}

	override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
		val command = ShowErrorCommand(errorType, onActivity, action)
		viewCommands.beforeApply(command)

		if (hasNotView()) {
			return
		}

		views.forEach {
			it.showError(errorType, onActivity, action)
		}

		viewCommands.afterApply(command)
	}

	override fun hideError() {
		val command = HideErrorCommand()
		viewCommands.beforeApply(command)

		if (hasNotView()) {
			return
		}

		views.forEach {
			it.hideError()
		}

		viewCommands.afterApply(command)
	}

	override fun showProgress(show: Boolean) {
		val command = ShowProgressCommand(show)
		viewCommands.beforeApply(command)

		if (hasNotView()) {
			return
		}

		views.forEach {
			it.showProgress(show)
		}

		viewCommands.afterApply(command)
	}

	override fun hideKeyboard() {
		val command = HideKeyboardCommand()
		viewCommands.beforeApply(command)

		if (hasNotView()) {
			return
		}

		views.forEach {
			it.hideKeyboard()
		}

		viewCommands.afterApply(command)
	}

	override fun startKeepingScreenOn() {
		val command = StartKeepingScreenOnCommand()
		viewCommands.beforeApply(command)

		if (hasNotView()) {
			return
		}

		views.forEach {
			it.startKeepingScreenOn()
		}

		viewCommands.afterApply(command)
	}

	override fun stopKeepingScreenOn() {
		val command = StopKeepingScreenOnCommand()
		viewCommands.beforeApply(command)

		if (hasNotView()) {
			return
		}

		views.forEach {
			it.stopKeepingScreenOn()
		}

		viewCommands.afterApply(command)
	}

	/**
	 * Like the other OneExecutionStateStrategy commands, this one reaches a view that attaches
	 * later only once and is not repeated on reattach.
	 */
	inner class StopKeepingScreenOnCommand :
		ViewCommand<ChooseRegistrationTypeView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
		override fun apply(mvpView: ChooseRegistrationTypeView) {
			mvpView.stopKeepingScreenOn()
		}
	}

	inner class StartKeepingScreenOnCommand :
		ViewCommand<ChooseRegistrationTypeView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
		override fun apply(mvpView: ChooseRegistrationTypeView) {
			mvpView.startKeepingScreenOn()
		}
	}

	inner class HideKeyboardCommand :
		ViewCommand<ChooseRegistrationTypeView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
		override fun apply(mvpView: ChooseRegistrationTypeView) {
			mvpView.hideKeyboard()
		}
	}

	/**
	 * The show flag is stored in the command, so a view attaching after showProgress(true) still
	 * gets that value once.
	 */
	inner class ShowProgressCommand(val show: Boolean) :
		ViewCommand<ChooseRegistrationTypeView>("showProgress", OneExecutionStateStrategy::class.java) {
		override fun apply(mvpView: ChooseRegistrationTypeView) {
			mvpView.showProgress(show)
		}
	}

	/**
	 * With SkipStrategy, hideError sent while no view is attached is dropped, so a view that
	 * attaches later can still show an older error state.
	 */
	inner class HideErrorCommand : ViewCommand<ChooseRegistrationTypeView>("hideError", SkipStrategy::class.java) {
		override fun apply(mvpView: ChooseRegistrationTypeView) {
			mvpView.hideError()
		}
	}

	/**
	 * The optional action lambda travels with the command and is passed unchanged to the view's
	 * showError.
	 */
	inner class ShowErrorCommand(val errorType: ErrorType, val onActivity: Boolean, val action: (() -> Unit)?) :
		ViewCommand<ChooseRegistrationTypeView>("showError", SkipStrategy::class.java) {
		override fun apply(mvpView: ChooseRegistrationTypeView) {
			mvpView.showError(errorType, onActivity, action)
		}
	}

	inner class ShowMessage1Command(val resId: Int) :
		ViewCommand<ChooseRegistrationTypeView>("showMessage", SkipStrategy::class.java) {
		override fun apply(mvpView: ChooseRegistrationTypeView) {
			mvpView.showMessage(resId)
		}
	}

	inner class ShowMessageCommand(val message: String?) :
		ViewCommand<ChooseRegistrationTypeView>("showMessage", SkipStrategy::class.java) {
		override fun apply(mvpView: ChooseRegistrationTypeView) {
			mvpView.showMessage(message)
		}
	}
}
