/*
 * Tells Moxy how to fill the fragment's presenter field: one PresenterField with tag "presenter"
 * and no presenter id. Its instance comes from the fragment's providePresenter and is cast back
 * when bound.
 */
package ru.talsalor.component.authorization.fragments.registration.choosetype

import java.util.ArrayList

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `ChooseRegistrationTypeFragment$$PresentersBinder` :
    moxy.PresenterBinder<ChooseRegistrationTypeFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in ChooseRegistrationTypeFragment>> {
        val presenters = ArrayList<PresenterField<in ChooseRegistrationTypeFragment>>(1)
        presenters.add(PresenterBinder())
        return presenters
    }

    inner class PresenterBinder : PresenterField<ChooseRegistrationTypeFragment>(
        "presenter",
        null,
        ChooseRegistrationTypePresenter::class.java
    ) {
        /**
         * The cast holds because providePresenter, through the fragment, returns a
         * ChooseRegistrationTypePresenter.
         */
        override fun bind(target: ChooseRegistrationTypeFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as ChooseRegistrationTypePresenter
        }

        override fun providePresenter(delegated: ChooseRegistrationTypeFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }

}
