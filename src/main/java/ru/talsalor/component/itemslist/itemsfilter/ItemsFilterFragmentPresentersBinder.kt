/*
 * Binds ItemsFilterFragment's presenter for Moxy: its single PresenterField builds the presenter
 * through the fragment's providePresenter and assigns it to the internal presenter property.
 */
package ru.talsalor.component.itemslist.itemsfilter

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `ItemsFilterFragment$$PresentersBinder` : moxy.PresenterBinder<ItemsFilterFragment>() {

    inner class PresenterBinder : PresenterField<ItemsFilterFragment>(
        "presenter",
        null,
        ItemsFilterPresenter::class.java,
    ) {
        override fun bind(target: ItemsFilterFragment, presenter: MvpPresenter<*>) {
            // The cast throws if any presenter other than an ItemsFilterPresenter is passed in.
            target.presenter = presenter as ItemsFilterPresenter
        }

        override fun providePresenter(delegated: ItemsFilterFragment): MvpPresenter<*> =
            delegated.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in ItemsFilterFragment>> = mutableListOf(
        PresenterBinder(),
    )
}
