/*
 * Tells Moxy how to fill ChangePasswordFragment's single presenter field. Moxy asks
 * providePresenter for an instance, which comes from the fragment's own Koin-based
 * providePresenter. It then passes that instance to bind, which writes it into the lateinit field.
 */
package ru.talsalor.component.authorization.fragments.recovery.enterpasswords

class `ChangePasswordFragment$$PresentersBinder` :
    moxy.PresenterBinder<ChangePasswordFragment>() {
    override fun getPresenterFields(): List<moxy.presenter.PresenterField<in ChangePasswordFragment>> {
        return arrayListOf<moxy.presenter.PresenterField<in ChangePasswordFragment>>(
            PresenterBinder()
        )
    }

    inner

    class PresenterBinder : moxy.presenter.PresenterField<ChangePasswordFragment>(
        "presenter",
        null,
        ChangePasswordPresenter::class.java
    ) {
        override fun bind(target: ChangePasswordFragment, presenter: moxy.MvpPresenter<*>?) {
            // The cast throws if Moxy supplies any other presenter type.
            target.presenter = presenter as ChangePasswordPresenter
        }

        override fun providePresenter(delegated: ChangePasswordFragment): moxy.MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }
}
