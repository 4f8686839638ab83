/*
 * Tells Moxy how to fill SplashFragment's presenter field. getPresenterFields returns one
 * PresenterField, which builds the presenter through the fragment's providePresenter and assigns
 * it with a cast to SplashPresenter.
 */
package ru.talsalor.component.splash

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `SplashFragment$$PresentersBinder` : moxy.PresenterBinder<SplashFragment>() {

    override fun getPresenterFields(): List<PresenterField<in SplashFragment>> {
        val presenters: MutableList<PresenterField<in SplashFragment>> = ArrayList<PresenterField<in SplashFragment>>(1)
        presenters.add(PresenterBinder())
        return presenters
    }

    inner class PresenterBinder : PresenterField<SplashFragment>("presenter", null, SplashPresenter::class.java) {
        override fun bind(target: SplashFragment, presenter: MvpPresenter<*>) {
            // The cast expects Moxy to pass back the presenter that this field provided.
            target.presenter = presenter as SplashPresenter
        }

        override fun providePresenter(delegated: SplashFragment): MvpPresenter<*> = delegated.providePresenter()

    }
}
