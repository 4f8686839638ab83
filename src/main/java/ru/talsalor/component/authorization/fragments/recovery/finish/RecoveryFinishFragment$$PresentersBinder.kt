package ru.talsalor.component.authorization.fragments.recovery.finish

import moxy.MvpPresenter
import moxy.presenter.PresenterField

// Moxy finds this binder by its class name
class `RecoveryFinishFragment$$PresentersBinder` : moxy.PresenterBinder<RecoveryFinishFragment>()
{
    override fun getPresenterFields() = listOf(PresenterBinder())

    /**
     * Binds the field named "presenter", with no tag, as a RecoveryFinishPresenter.
     */
    inner class PresenterBinder : PresenterField<RecoveryFinishFragment>("presenter", null, RecoveryFinishPresenter::class.java)
    {
        override fun bind(target: RecoveryFinishFragment, presenter: MvpPresenter<*>)
        {
            target.presenter = presenter as RecoveryFinishPresenter
        }

        // Delegates to the fragment so the presenter gets the fragment's arguments.
        override fun providePresenter(delegated: RecoveryFinishFragment): MvpPresenter<*> = delegated.providePresenter()
    }
}
