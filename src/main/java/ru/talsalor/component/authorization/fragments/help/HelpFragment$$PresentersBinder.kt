package ru.talsalor.component.authorization.fragments.help

import moxy.MvpPresenter
import moxy.presenter.PresenterField

// Moxy finds this binder by its class name
class `HelpFragment$$PresentersBinder` : moxy.PresenterBinder<HelpFragment>()
{
    override fun getPresenterFields() = listOf(PresenterBinder())

    /**
     * Binds the field named "presenter", with no tag, as a HelpPresenter.
     */
    inner class PresenterBinder : PresenterField<HelpFragment>("presenter", null, HelpPresenter::class.java)
    {
        override fun bind(target: HelpFragment, presenter: MvpPresenter<*>)
        {
            target.presenter = presenter as HelpPresenter
        }

        // Delegates to the fragment so the presenter gets the fragment's arguments.
        override fun providePresenter(delegated: HelpFragment): MvpPresenter<*> = delegated.providePresenter()
    }
}
