/*
 * Connects MainScreenFragment's presenter property to Moxy: its single field binder gets the
 * presenter from the fragment's providePresenter and assigns it to that property.
 */
package ru.talsalor.component.main

import moxy.MvpPresenter
import moxy.presenter.PresenterField

// Binds the presenter field of MainScreenFragment for Moxy
class `MainScreenFragment$$PresentersBinder` : moxy.PresenterBinder<MainScreenFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in MainScreenFragment>> {
        return mutableListOf<PresenterField<in MainScreenFragment>>(PresenterBinder())
    }

    /**
     * The field name passed must match the fragment's property; the cast in bind expects a
     * MainScreenPresenter.
     */
    inner class PresenterBinder: PresenterField<MainScreenFragment>("presenter", null, MainScreenPresenter::class.java) {
        override fun bind(target: MainScreenFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as MainScreenPresenter
        }

        override fun providePresenter(delegated: MainScreenFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }

    }
}
