/*
 * Tells Moxy how to fill the fragment's presenter field. The binder list holds one field entry.
 * Moxy gets the presenter from the fragment's providePresenter and passes it back to bind, which
 * casts it and stores it in the field.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.enteremail

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `EnterEmailToLoginFragment$$PresentersBinder` : moxy.PresenterBinder<EnterEmailToLoginFragment>() {

    inner class PresenterBinder : PresenterField<EnterEmailToLoginFragment>(
            "presenter",
            null,
            EnterEmailToLoginPresenter::class.java
    ) {

        override fun bind(target: EnterEmailToLoginFragment, presenter: MvpPresenter<*>) {
            // The cast fails if a presenter of another type is given.
            target.presenter = presenter as EnterEmailToLoginPresenter
        }

        override fun providePresenter(delegated: EnterEmailToLoginFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }

    }

    override fun getPresenterFields(): List<PresenterField<in EnterEmailToLoginFragment>> {
        return arrayListOf(
                PresenterBinder()
        )
    }

}
