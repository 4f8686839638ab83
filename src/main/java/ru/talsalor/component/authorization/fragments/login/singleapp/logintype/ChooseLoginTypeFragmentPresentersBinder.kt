/*
 * Tells Moxy how to fill the fragment's presenter field. It declares one field named "presenter",
 * with a null tag and the type ChooseChooseTypePresenter. The presenter is created through the
 * fragment's providePresenter and assigned to the field with a cast.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.logintype

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `ChooseLoginTypeFragment$$PresentersBinder` : moxy.PresenterBinder<ChooseLoginTypeFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in ChooseLoginTypeFragment>> {
        return mutableListOf(PresenterBinder())
    }

    inner class PresenterBinder() : PresenterField<ChooseLoginTypeFragment>(
        "presenter",
        null,
        ChooseChooseTypePresenter::class.java
    ) {
        override fun bind(target: ChooseLoginTypeFragment, presenter: MvpPresenter<*>) {
            // The cast works because providePresenter below always returns a
            // ChooseChooseTypePresenter.
            target.presenter = presenter as ChooseChooseTypePresenter
        }

        override fun providePresenter(delegated: ChooseLoginTypeFragment): ChooseChooseTypePresenter {
            return delegated.providePresenter()
        }
    }
}
