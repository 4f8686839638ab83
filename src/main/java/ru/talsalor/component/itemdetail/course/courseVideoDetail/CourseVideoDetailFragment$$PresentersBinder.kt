/*
 * Connects CourseVideoDetailFragment to its Moxy presenter. The single presenter field asks the
 * fragment's providePresenter to build the presenter, and bind stores the result in the fragment's
 * presenter property.
 */
package ru.talsalor.component.itemdetail.course.courseVideoDetail

import moxy.MvpPresenter
import moxy.presenter.PresenterField

class `CourseVideoDetailFragment$$PresentersBinder` : moxy.PresenterBinder<CourseVideoDetailFragment>() {

    override fun getPresenterFields(): MutableList<PresenterField<in CourseVideoDetailFragment>> {
        val presenterFields = ArrayList<PresenterField<in CourseVideoDetailFragment>>(1)
        presenterFields.add(PresenterBinder())
        return presenterFields
    }

    inner class PresenterBinder : PresenterField<CourseVideoDetailFragment>("presenter", null, CourseVideoDetailPresenter::class.java) {
        /**
         * The cast throws if the presenter passed in is not a CourseVideoDetailPresenter.
         */
        override fun bind(target: CourseVideoDetailFragment, presenter: MvpPresenter<*>?) { target.presenter = presenter as CourseVideoDetailPresenter }
        override fun providePresenter(delegated: CourseVideoDetailFragment): MvpPresenter<*> = delegated.providePresenter()
    }
}
