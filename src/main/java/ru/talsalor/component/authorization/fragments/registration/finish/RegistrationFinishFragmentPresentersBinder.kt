/*
 * Connects `RegistrationFinishFragment` to Moxy through one presenter field named "presenter".
 * Moxy asks the fragment's `providePresenter` for the instance and then assigns it to the
 * fragment's `presenter` property.
 */
package ru.talsalor.component.authorization.fragments.registration.finish

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `RegistrationFinishFragment$$PresentersBinder` :
    moxy.PresenterBinder<RegistrationFinishFragment>() {

    override fun getPresenterFields() = arrayListOf<PresenterField<in RegistrationFinishFragment>>(
        PresenterBinder()
    )

    /**
     * Fabric of [RegistrationFinishFragment]'s presenters
     */
    inner class PresenterBinder :
        PresenterField<RegistrationFinishFragment>("presenter", null,
            RegistrationFinishPresenter::class.java) {

        // Creation is delegated to the fragment, so the presenter receives its Koin argument
        // parameters.
        override fun providePresenter(delegated: RegistrationFinishFragment): MvpPresenter<*> =
            delegated.providePresenter()

        override fun bind(`object`: RegistrationFinishFragment,
                          presenter: MvpPresenter<*>) {
            `object`.presenter = presenter as RegistrationFinishPresenter
        }
    }
}
