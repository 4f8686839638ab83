/*
 * Tells Moxy how to create and attach ItemDetailFragment's presenter. getPresenterFields returns
 * one PresenterBinder, whose providePresenter asks the fragment itself for a new instance and
 * whose bind stores the instance Moxy hands back in the fragment's presenter field.
 */
package ru.talsalor.component.itemdetail.screens.item

import moxy.MvpPresenter
import moxy.presenter.PresenterField

/**
 * Moxy binder that declares the one presenter field of ItemDetailFragment.
 */
class `ItemDetailFragment$$PresentersBinder` : moxy.PresenterBinder<ItemDetailFragment>() {

    inner class PresenterBinder : PresenterField<ItemDetailFragment>(
        "presenter",
        null,
        ItemDetailPresenter::class.java
    ) {
        override fun bind(target: ItemDetailFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as ItemDetailPresenter
        }

        override fun providePresenter(delegated: ItemDetailFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }

    override fun getPresenterFields(): List<PresenterField<in ItemDetailFragment>> =
        ArrayList<PresenterField<in ItemDetailFragment>>(1).apply {
            // The list is sized for one element because the fragment has a single presenter field.
            add(PresenterBinder())
        }
}
