/*
 * Binds the fragment's presenter field for Moxy. A single PresenterField assigns the presenter to
 * the fragment's `presenter` property and asks the fragment's own providePresenter to build the
 * instance.
 */
package ru.talsalor.component.authorization.fragments.choosecompany

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `ChooseCompanyFragment$$PresentersBinder` : moxy.PresenterBinder<ChooseCompanyFragment>() {

    override fun getPresenterFields(): List<PresenterField<in ChooseCompanyFragment>> {
        val fields = ArrayList<PresenterField<in ChooseCompanyFragment>>(1)
        val presenterBinder = PresenterBinder()
        fields.add(presenterBinder)
        return fields
    }

    /**
     * Targets the field named "presenter" with a null tag and ChooseCompanyPresenter as the
     * presenter class.
     */
    inner class PresenterBinder : PresenterField<ChooseCompanyFragment>("presenter", null, ChooseCompanyPresenter::class.java) {

        override fun bind(target: ChooseCompanyFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as ChooseCompanyPresenter
        }

        override fun providePresenter(delegated: ChooseCompanyFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }

    }

}
