/*
 * Connects ItemsSubCategoriesFragment to its presenter for Moxy. getPresenterFields lists one
 * presenter field. That field's providePresenter creates the instance through the fragment's own
 * provider method, and its bind writes the instance into the fragment's presenter property.
 */
package ru.talsalor.component.itemslist.subcategories

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `ItemsSubCategoriesFragment$$PresentersBinder` :
    moxy.PresenterBinder<ItemsSubCategoriesFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in ItemsSubCategoriesFragment>> {
        val presenterFields =
            ArrayList<PresenterField<in ItemsSubCategoriesFragment>>(
                1
            )
        presenterFields.add(PresenterBinder())
        return presenterFields
    }


    inner class PresenterBinder : PresenterField<ItemsSubCategoriesFragment>(
        "presenter",
        null,
        ItemsSubCategoriesPresenter::class.java
    ) {
        override fun bind(
            target: ItemsSubCategoriesFragment,
            presenter: MvpPresenter<*>
        ) {
            // Fills the fragment's lateinit presenter property, so the fragment must not read
            // presenter before this binding has run.
            target.presenter = presenter as ItemsSubCategoriesPresenter
        }

        override fun providePresenter(
            delegated: ItemsSubCategoriesFragment
        ): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }
}
