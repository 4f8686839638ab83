/*
 * Registers one presenter field named "presenter" for the fragment. Its providePresenter()
 * delegates to the fragment's own providePresenter(), which supplies the Koin-built presenter.
 * bind() then casts that instance to CourseDetailPresenter and assigns it to the fragment's
 * presenter field.
 */
package ru.talsalor.component.itemdetail.course.courseDetail

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `CourseDetailFragment$$PresentersBinder` : moxy.PresenterBinder<CourseDetailFragment>() {

    override fun getPresenterFields(): MutableList<PresenterField<in CourseDetailFragment>> {
        val presenterFields = mutableListOf<PresenterField<in CourseDetailFragment>>()
        presenterFields.add(PresenterBinder())
        return presenterFields
    }

    inner class PresenterBinder : PresenterField<CourseDetailFragment>(
        "presenter", null, CourseDetailPresenter::class.java
    ) {
        override fun bind(
            target: CourseDetailFragment,
            presenter: MvpPresenter<*>
        ) {
            target.presenter = presenter as CourseDetailPresenter
        }

        override fun providePresenter(delegated: CourseDetailFragment): MvpPresenter<*> = delegated.providePresenter()
    }
}
