/*
 * Tells Moxy that SberbankLoginFragment has one presenter field, named "presenter", of type
 * SberbankLoginPresenter. The field's binder creates the presenter through the fragment's
 * providePresenter and writes the result back into the fragment's presenter property.
 */
package ru.talsalor.component.authorization.fragments.login.sberbank

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `SberbankLoginFragment$$PresentersBinder` : moxy.PresenterBinder<SberbankLoginFragment>() {

    override fun getPresenterFields(): MutableList<PresenterField<in SberbankLoginFragment>> {
        // The capacity of one matches the single field added below.
        val presenterFields = ArrayList<PresenterField<in SberbankLoginFragment>>(1)
        presenterFields.add(PresenterBinder())
        return presenterFields
    }

    inner class PresenterBinder : PresenterField<SberbankLoginFragment>(
        "presenter",
        null,
        SberbankLoginPresenter::class.java) {

        override fun bind(target: SberbankLoginFragment, presenter: MvpPresenter<*>) {
            // The cast assumes Moxy passes back the presenter built by providePresenter below.
            target.presenter = presenter as SberbankLoginPresenter
        }

        override fun providePresenter(delegated: SberbankLoginFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }
}
