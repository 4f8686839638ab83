/*
 * Lets Moxy create and inject the fragment's presenter. The list holds one PresenterField that
 * names the presenter field with no tag, and its two overrides route creation and assignment
 * through the fragment.
 */
package ru.talsalor.component.authorization.fragments.recovery.enteremail

import moxy.MvpPresenter
import moxy.presenter.PresenterField

/**
 * Binds the [moxy.presenter.InjectPresenter] field of
 * [EnterEmailToRecoverFragment] to its presenter.
 */
class `EnterEmailToRecoverFragment$$PresentersBinder` : moxy.PresenterBinder<EnterEmailToRecoverFragment>() {

    override fun getPresenterFields(): MutableList<PresenterField<in EnterEmailToRecoverFragment>> {
        // A capacity of 1 matches the single injected field.
        val presenters = java.util.ArrayList<PresenterField<in EnterEmailToRecoverFragment>>(1)

        presenters.add(PresenterBinder())

        return presenters
    }

    inner class PresenterBinder : PresenterField<EnterEmailToRecoverFragment>(
        "presenter", null, ru.talsalor.component.authorization.fragments.recovery.enteremail.EnterEmailToRecoverPresenter::class.java) {
        override fun bind(target: EnterEmailToRecoverFragment, presenter: MvpPresenter<*>) {
            // The cast relies on the presenter class given to the constructor above.
            target.presenter = presenter as ru.talsalor.component.authorization.fragments.recovery.enteremail.EnterEmailToRecoverPresenter
        }

        /**
         * Creation is handed to the fragment's own providePresenter, which keeps the Koin
         * parameters in the fragment.
         */
        override fun providePresenter(delegated: EnterEmailToRecoverFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }
}
