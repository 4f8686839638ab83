/*
 * Binds the fragment's presenter property for Moxy through a single PresenterField. The field
 * stores a given instance into the fragment's presenter and creates new instances through the
 * fragment's providePresenter.
 */
package ru.talsalor.component.mycollection

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `MyCollectionFragment$$PresentersBinder` : moxy.PresenterBinder<MyCollectionFragment>() {

    inner class PresenterBinder : PresenterField<MyCollectionFragment>("presenter", null, MyCollectionPresenter::class.java) {

        override fun bind(target: MyCollectionFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as MyCollectionPresenter
        }

        override fun providePresenter(delegated: MyCollectionFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }

    override fun getPresenterFields(): MutableList<PresenterField<in MyCollectionFragment>> {
        // The capacity is 1 because exactly one annotated field is bound.
        val presenters = ArrayList<PresenterField<in MyCollectionFragment>>(1)
        presenters.add(PresenterBinder())
        return presenters
    }
}
