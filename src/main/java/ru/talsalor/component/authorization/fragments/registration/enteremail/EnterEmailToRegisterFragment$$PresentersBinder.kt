package ru.talsalor.component.authorization.fragments.registration.enteremail

import moxy.MvpPresenter
import moxy.presenter.PresenterField

// Moxy finds this binder by its class name
class `EnterEmailToRegisterFragment$$PresentersBinder` : moxy.PresenterBinder<EnterEmailToRegisterFragment>()
{
    override fun getPresenterFields() = listOf(PresenterBinder())

    /**
     * Binds the field named "presenter", with no tag, as a EnterEmailToRegisterPresenter.
     */
    inner class PresenterBinder : PresenterField<EnterEmailToRegisterFragment>("presenter", null, EnterEmailToRegisterPresenter::class.java)
    {
        override fun bind(target: EnterEmailToRegisterFragment, presenter: MvpPresenter<*>)
        {
            target.presenter = presenter as EnterEmailToRegisterPresenter
        }

        // Delegates to the fragment so the presenter gets the fragment's arguments.
        override fun providePresenter(delegated: EnterEmailToRegisterFragment): MvpPresenter<*> = delegated.providePresenter()
    }
}
