/*
 * Lets Moxy fill the fragment's presenter field. getPresenterFields returns one field named
 * "presenter". Its providePresenter delegates to the fragment's own providePresenter, and its bind
 * stores the result in the fragment.
 */
package ru.talsalor.component.itemdetail.screens.test.result

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `TestResultFragment$$PresentersBinder` : moxy.PresenterBinder<TestResultFragment>() {

	override fun getPresenterFields(): List<PresenterField<in TestResultFragment>> {
		return arrayListOf<PresenterField<in TestResultFragment>>(
				PresenterBinder())
	}

	inner class PresenterBinder : PresenterField<TestResultFragment>("presenter", null, TestResultPresenter::class.java) {

		override fun bind(target: TestResultFragment, presenter: MvpPresenter<*>?) {
			// The cast throws if the presenter handed over is not a TestResultPresenter.
			target.presenter = presenter as TestResultPresenter
		}

		override fun providePresenter(delegated: TestResultFragment): MvpPresenter<*> {
			return delegated.providePresenter()
		}
	}
}
