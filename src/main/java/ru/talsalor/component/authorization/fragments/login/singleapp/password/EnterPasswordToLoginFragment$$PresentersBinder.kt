/*
 * Lets Moxy create the fragment's presenter and attach it. getPresenterFields returns one field
 * entry. Its providePresenter delegates to the fragment's own providePresenter, and its bind casts
 * the result and stores it in the fragment's presenter property.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.password

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `EnterPasswordToLoginFragment$$PresentersBinder` : moxy.PresenterBinder<EnterPasswordToLoginFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in EnterPasswordToLoginFragment>> = mutableListOf(PresenterBinder())
    inner class PresenterBinder : PresenterField<EnterPasswordToLoginFragment>(
            "presenter",
            null,
            EnterPasswordToLoginPresenter::class.java
    ) {
        override fun bind(target: EnterPasswordToLoginFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as EnterPasswordToLoginPresenter
        }

        override fun providePresenter(delegated: EnterPasswordToLoginFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }
}
