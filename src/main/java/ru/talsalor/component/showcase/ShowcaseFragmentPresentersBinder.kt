/*
 * Connects ShowcaseFragment's presenter field to Moxy. getPresenterFields returns a one-element
 * list describing the field "presenter". Its binder creates the instance through the fragment's
 * providePresenter and then casts it before writing it into that field.
 */
package ru.talsalor.component.showcase

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `ShowcaseFragment$$PresentersBinder` : moxy.PresenterBinder<ShowcaseFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in ShowcaseFragment>> {
        val presenters = ArrayList<PresenterField<in ShowcaseFragment>>(1)
        presenters.add(PresenterBinder())
        return presenters
    }

    inner class PresenterBinder : PresenterField<ShowcaseFragment>("presenter", null, ShowcasePresenter::class.java) {
        override fun bind(target: ShowcaseFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as ShowcasePresenter
        }

        override fun providePresenter(delegated: ShowcaseFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }
}
