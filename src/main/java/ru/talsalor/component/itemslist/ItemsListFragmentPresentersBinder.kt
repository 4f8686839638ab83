/*
 * Connects ItemsListFragment to Moxy: it declares one presenter field named "presenter", lets Moxy
 * create it through the fragment's providePresenter, and writes the result into the fragment's
 * lateinit field.
 */
package ru.talsalor.component.itemslist

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

class `ItemsListFragment$$PresentersBinder` : PresenterBinder<ItemsListFragment>() {
    override fun getPresenterFields() =
        mutableListOf<PresenterField<in ItemsListFragment>>().apply {

            add(object :PresenterField<ItemsListFragment>("presenter",
                null, ItemsListPresenter::class.java) {
                override fun bind(target: ItemsListFragment, presenter: MvpPresenter<*>) {
                    target.presenter = presenter as ItemsListPresenter
                }

                override fun providePresenter(delegated: ItemsListFragment) =
                    delegated.providePresenter()

            })
        }
}
