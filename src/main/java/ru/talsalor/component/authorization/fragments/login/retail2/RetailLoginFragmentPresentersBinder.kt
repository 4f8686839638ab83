/*
 * Connects RetailLoginFragment to Moxy's presenter injection: it lists one presenter field and,
 * for that field, creates the presenter through the fragment and assigns the result back to the
 * fragment's presenter property.
 */
package ru.talsalor.component.authorization.fragments.login.retail2

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `RetailLoginFragment$$PresentersBinder` :
    moxy.PresenterBinder<RetailLoginFragment>() {

    override fun getPresenterFields(): MutableList<PresenterField<in RetailLoginFragment>> =
        mutableListOf<PresenterField<in RetailLoginFragment>>().apply {
            add(PresenterBinder())
        }

    inner class PresenterBinder : PresenterField<RetailLoginFragment>("presenter", null, RetailLoginPresenter::class.java) {

        override fun bind(target: RetailLoginFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as RetailLoginPresenter
        }

        override fun providePresenter(delegated: RetailLoginFragment): MvpPresenter<*> = delegated.providePresenter()
    }
}
