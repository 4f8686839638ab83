/*
 * Binds VideoDetailFragment's single presenter field for Moxy. The field named "presenter" gets
 * its instance from the fragment's providePresenter, and bind then assigns it to the internal
 * property.
 */
package ru.talsalor.component.itemdetail.screens.video

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `VideoDetailFragment$$PresentersBinder` : moxy.PresenterBinder<VideoDetailFragment>() {

    inner class PresenterBinder : PresenterField<VideoDetailFragment>(
            "presenter",
            null,
            VideoDetailPresenter::class.java
    ) {
        override fun bind(target: VideoDetailFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as VideoDetailPresenter
        }

        override fun providePresenter(delegated: VideoDetailFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }

    /**
     * The list holds exactly one field.
     */
    public override fun getPresenterFields(): List<PresenterField<in VideoDetailFragment>> =
            ArrayList<PresenterField<in VideoDetailFragment>>(1).apply {
                this.add(PresenterBinder())
            }
}
