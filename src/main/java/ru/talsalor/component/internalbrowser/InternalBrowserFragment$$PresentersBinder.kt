/*
 * Declares one presenter field for InternalBrowserFragment. getPresenterFields returns a single
 * PresenterBinder. Its providePresenter asks the fragment to build the presenter from its
 * arguments, and its bind stores that presenter into the fragment's presenter field.
 */
package ru.talsalor.component.internalbrowser

import moxy.MvpPresenter
import moxy.presenter.PresenterField

/**
 * Moxy binder for InternalBrowserFragment. It creates the presenter through providePresenter and
 * writes it into the presenter field.
 */
class `InternalBrowserFragment$$PresentersBinder` : moxy.PresenterBinder<InternalBrowserFragment>() {

    inner class PresenterBinder : PresenterField<InternalBrowserFragment>("presenter", null, InternalBrowserPresenter::class.java) {

        /**
         * The presenter passed in must be an InternalBrowserPresenter, otherwise this cast throws.
         */
        override fun bind(target: InternalBrowserFragment, presenter: MvpPresenter<*>) { target.presenter = presenter as InternalBrowserPresenter }

        override fun providePresenter(delegated: InternalBrowserFragment): MvpPresenter<*> { return delegated.providePresenter() }
    }

    override fun getPresenterFields(): MutableList<PresenterField<in InternalBrowserFragment>> {
        return mutableListOf(PresenterBinder() as PresenterField<in InternalBrowserFragment>)
    }
}
