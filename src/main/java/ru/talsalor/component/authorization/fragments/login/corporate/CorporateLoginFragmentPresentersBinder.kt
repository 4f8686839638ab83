/*
 * Links Moxy to the fragment's presenter field. The presenter it supplies comes from the
 * fragment's own providePresenter, so it gets the pre-logout flag, and bind casts the instance and
 * stores it in the lateinit field.
 */
package ru.talsalor.component.authorization.fragments.login.corporate

import moxy.MvpPresenter
import moxy.presenter.PresenterField

// Moxy finds this binder by its class name
class `CorporateLoginFragment$$PresentersBinder` : moxy.PresenterBinder<CorporateLoginFragment>()
{
    override fun getPresenterFields() = listOf(PresenterBinder())

    inner class PresenterBinder : PresenterField<CorporateLoginFragment>("presenter", null, CorporateLoginPresenter::class.java)
    {
        override fun bind(target: CorporateLoginFragment, presenter: MvpPresenter<*>)
        {
            target.presenter = presenter as CorporateLoginPresenter
        }

        override fun providePresenter(delegated: CorporateLoginFragment): MvpPresenter<*> = delegated.providePresenter()
}
}
