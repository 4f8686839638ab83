/*
 * Gives Moxy the single presenter field of TestStepFragment. When Moxy needs a presenter it calls
 * providePresenter, which defers to the fragment's own Koin-backed providePresenter. bind then
 * writes the resulting instance into the fragment's lateinit presenter field.
 */
package ru.talsalor.component.itemdetail.screens.test.step

import moxy.MvpPresenter

// Binds the presenter field of TestStepFragment for Moxy.
class `TestStepFragment$$PresentersBinder` : moxy.PresenterBinder<ru.talsalor.component.itemdetail.screens.test.step.TestStepFragment>() {
    override fun getPresenterFields(): MutableList<moxy.presenter.PresenterField<in ru.talsalor.component.itemdetail.screens.test.step.TestStepFragment>> {
        // The list is sized for one entry because the fragment declares exactly one presenter
        // field.
        var presenterBinders = java.util.ArrayList<moxy.presenter.PresenterField<in ru.talsalor.component.itemdetail.screens.test.step.TestStepFragment>>(1)
        presenterBinders.add(PresenterBinder())
        return presenterBinders
    }

    inner class PresenterBinder : moxy.presenter.PresenterField<ru.talsalor.component.itemdetail.screens.test.step.TestStepFragment>(
    "presenter", null, ru.talsalor.component.itemdetail.screens.test.step.TestStepPresenter::class.java) {
        override fun bind(target: ru.talsalor.component.itemdetail.screens.test.step.TestStepFragment, presenter: MvpPresenter<*>?) {
            // A null presenter fails this cast with an exception rather than leaving the lateinit
            // field unset.
            target.presenter = presenter as ru.talsalor.component.itemdetail.screens.test.step.TestStepPresenter
        }

        override fun providePresenter(delegated: ru.talsalor.component.itemdetail.screens.test.step.TestStepFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }
}
