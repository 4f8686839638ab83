/*
 * Links CategoriesFragment's presenter field to Moxy. The binder has one PresenterField for the
 * field named "presenter". Its providePresenter asks the fragment for an instance, and its bind
 * casts the result to CategoriesPresenter and stores it in the fragment.
 */
package ru.talsalor.component.categories

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `CategoriesFragment$$PresentersBinder` : moxy.PresenterBinder<CategoriesFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in CategoriesFragment>> =
            mutableListOf<PresenterField<in CategoriesFragment>>().apply {
                add(PresenterBinder())
            }

    inner class PresenterBinder : PresenterField<CategoriesFragment>("presenter", null, CategoriesPresenter::class.java) {
        override fun bind(target: CategoriesFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as CategoriesPresenter
        }

        override fun providePresenter(delegated: CategoriesFragment): MvpPresenter<*> = delegated.providePresenter()

    }
}
