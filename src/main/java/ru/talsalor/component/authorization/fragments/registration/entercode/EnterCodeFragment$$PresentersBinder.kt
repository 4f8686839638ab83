/*
 * Binds the presenter to EnterCodeFragment through Moxy. getPresenterFields returns a single field
 * named "presenter", which gets its instance from the fragment's providePresenter and then assigns
 * it to the fragment's presenter property.
 */
package ru.talsalor.component.authorization.fragments.registration.entercode

import moxy.MvpPresenter
import moxy.presenter.PresenterField

/**
 * Байндер вью код компании
 */
class `EnterCodeFragment$$PresentersBinder` : moxy.PresenterBinder<EnterCodeFragment>() {

	override fun getPresenterFields(): MutableList<PresenterField<in EnterCodeFragment>> {
		val presenterFields: MutableList<PresenterField<in EnterCodeFragment>> = ArrayList(1)

		presenterFields.add(PresenterBinder())
		return presenterFields
	}

	inner class PresenterBinder :
		PresenterField<EnterCodeFragment>("presenter", null, EnterCodePresenter::class.java) {
		override fun bind(target: EnterCodeFragment, presenter: MvpPresenter<*>) {
			// The cast throws if Moxy passes a presenter that is not an EnterCodePresenter.
			target.presenter = presenter as EnterCodePresenter
		}

		override fun providePresenter(delegated: EnterCodeFragment): MvpPresenter<*> {
			return delegated.providePresenter()
		}
	}
}
