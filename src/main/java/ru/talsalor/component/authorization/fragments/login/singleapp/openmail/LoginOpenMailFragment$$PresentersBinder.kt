/*
 * Connects the fragment's presenter field to Moxy: getPresenterFields returns a list with one
 * field descriptor, whose providePresenter asks the fragment for a new presenter and whose bind
 * writes the presenter Moxy holds back into the fragment.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.openmail

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `LoginOpenMailFragment$$PresentersBinder` : moxy.PresenterBinder<LoginOpenMailFragment>() {

    override fun getPresenterFields(): MutableList<PresenterField<in LoginOpenMailFragment>> {
        return arrayListOf<PresenterField<in LoginOpenMailFragment>>(PresenterBinder())
    }

    /**
     * The descriptor has the tag "presenter", a null id and LoginOpenMailPresenter as the class
     * that providePresenter must return.
     */
    inner class PresenterBinder() : PresenterField<LoginOpenMailFragment>("presenter", null, LoginOpenMailPresenter::class.java) {

        override fun bind(target: LoginOpenMailFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as LoginOpenMailPresenter
        }

        override fun providePresenter(delegated: LoginOpenMailFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }
}
