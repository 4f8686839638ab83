/*
 * Supplies the Moxy view state for CourseDetailPresenter by creating a new
 * `CourseDetailView$$State` whenever one is requested.
 */
package ru.talsalor.component.itemdetail.course.courseDetail

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `CourseDetailPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = `CourseDetailView$$State`()
}
