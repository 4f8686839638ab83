/*
 * Connects ItemDetailAnnotationFragment to Moxy. getPresenterFields reports a single field named
 * "presenter". Its providePresenter delegates to the fragment's own @ProvidePresenter method, and
 * bind casts the resulting MvpPresenter and stores it in the fragment's lateinit presenter.
 */
package ru.talsalor.component.itemdetail.screens.item.subfragments.maincontent

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `ItemDetailAnnotationFragment$$PresentersBinder` : moxy.PresenterBinder<ItemDetailAnnotationFragment>() {

    override fun getPresenterFields(): MutableList<PresenterField<in ItemDetailAnnotationFragment>> {
        // Capacity 1 matches the single field added below.
        val fields = ArrayList<PresenterField<in ItemDetailAnnotationFragment>>(1)
        fields.add(PresenterBinder())
        return fields
    }

    inner class PresenterBinder : PresenterField<ItemDetailAnnotationFragment>("presenter", null, ItemDetailAnnotationPresenter::class.java) {

        override fun bind(target: ItemDetailAnnotationFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as ItemDetailAnnotationPresenter
        }

        override fun providePresenter(delegated: ItemDetailAnnotationFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }
}
