/*
 * Tells Moxy that UserProfileFragment has one presenter field, named "presenter", which is created
 * through the fragment's providePresenter and written back into it.
 */
package ru.talsalor.component.userprofile

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `UserProfileFragment$$PresentersBinder` : moxy.PresenterBinder<UserProfileFragment>() {

    inner class PresenterBinder : PresenterField<UserProfileFragment>("presenter", null, UserProfilePresenter::class.java) {

        /**
         * The cast assumes Moxy passes back the UserProfilePresenter that providePresenter
         * created.
         */
        override fun bind(target: UserProfileFragment, presenter: MvpPresenter<*>) { target.presenter = presenter as UserProfilePresenter}

        override fun providePresenter(delegated: UserProfileFragment): MvpPresenter<*> { return delegated.providePresenter() }
    }

    override fun getPresenterFields(): MutableList<PresenterField<in UserProfileFragment>>  { return mutableListOf(PresenterBinder() as PresenterField<in UserProfileFragment>)
    }
}
