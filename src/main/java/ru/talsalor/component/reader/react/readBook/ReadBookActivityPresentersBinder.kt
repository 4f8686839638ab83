/*
 * Moxy binder for ReadBookActivity: its single presenter field obtains the presenter from the
 * activity's providePresenter and assigns it into the activity's presenter property.
 */
package ru.talsalor.component.reader.react.readBook

import moxy.MvpPresenter
import moxy.presenter.PresenterField
import java.util.ArrayList

class `ReadBookActivity$$PresentersBinder` : moxy.PresenterBinder<ReadBookActivity>() {

    inner class PresenterBinder : PresenterField<ReadBookActivity>("presenter", null,
            ReadBookPresenter::class.java) {

        override fun bind(target: ReadBookActivity, presenter: MvpPresenter<*>?) {
            // The cast relies on Moxy passing the presenter made by providePresenter, which is a
            // ReadBookPresenter.
            target.presenter = presenter as ReadBookPresenter
        }

        override fun providePresenter(delegated: ReadBookActivity): MvpPresenter<*> {
            return delegated.providePresenter()
        }

    }

    override fun getPresenterFields(): MutableList<PresenterField<in ReadBookActivity>> {
        val array = ArrayList<PresenterField<in ReadBookActivity>>(1)
        array.add(PresenterBinder())
        return array
    }
}
