/*
 * Binds the activity's presenter for Moxy by exposing one presenter field, named "presenter" with
 * a null tag. Instances come from the activity's providePresenter and are written back into its
 * presenter field after a cast to AuthorizationPresenter.
 */
package ru.talsalor.component.authorization.activity

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `AuthorizationActivity$$PresentersBinder` : moxy.PresenterBinder<AuthorizationActivity>() {

    override fun getPresenterFields(): MutableList<PresenterField<in AuthorizationActivity>> {
        val list = ArrayList<PresenterField<in AuthorizationActivity>>(1)
        list.add(PresenterBinder())
        return list
    }

    inner class PresenterBinder : PresenterField<AuthorizationActivity>("presenter", null, AuthorizationPresenter::class.java) {

        override fun bind(target: AuthorizationActivity, presenter: MvpPresenter<*>) {
            target.presenter = presenter as AuthorizationPresenter
        }

        override fun providePresenter(delegated: AuthorizationActivity) =
                delegated.providePresenter()
    }

}
