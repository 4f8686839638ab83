/*
 * Tells Moxy how to fill TestDetailFragment's presenter field: its single PresenterField asks the
 * fragment's providePresenter for an instance, and bind stores that instance back into the
 * fragment.
 */
package ru.talsalor.component.itemdetail.screens.test.detail

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `TestDetailFragment$$PresentersBinder` : moxy.PresenterBinder<TestDetailFragment>() {

    inner class PresenterBinder : PresenterField<TestDetailFragment>(
        "presenter",
        null,
        TestDetailPresenter::class.java
    ) {

        override fun bind(target: TestDetailFragment, presenter: MvpPresenter<*>) {
            // The cast throws ClassCastException if Moxy hands over any other presenter type.
            target.presenter = presenter as TestDetailPresenter
        }

        override fun providePresenter(delegated: TestDetailFragment): MvpPresenter<*> = delegated.providePresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in TestDetailFragment>> =
        mutableListOf<PresenterField<in TestDetailFragment>>(PresenterBinder())
}
