/*
 * Lets Moxy create SearchFragment's presenter through the fragment's own providePresenter, then
 * put it into the fragment's presenter field through bind.
 */
package ru.talsalor.component.search

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `SearchFragment$$PresentersBinder` : moxy.PresenterBinder<SearchFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in SearchFragment>> =
        mutableListOf<PresenterField<in SearchFragment>>(PresenterBinder())

    inner class PresenterBinder : PresenterField<SearchFragment>("presenter", null, SearchPresenter::class.java) {
        override fun bind(target: SearchFragment, presenter: MvpPresenter<*>) {
            // The cast throws ClassCastException if Moxy passes anything other than a
            // SearchPresenter.
            target.presenter = presenter as SearchPresenter
        }

        override fun providePresenter(delegated: SearchFragment): MvpPresenter<*> = delegated.providePresenter()
    }
}
