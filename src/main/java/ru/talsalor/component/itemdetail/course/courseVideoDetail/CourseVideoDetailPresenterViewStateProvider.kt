/*
 * Hands Moxy a new CourseVideoDetailView state object to record and replay view commands for this
 * presenter.
 */
package ru.talsalor.component.itemdetail.course.courseVideoDetail

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `CourseVideoDetailPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `CourseVideoDetailView$$State`()
    }
}
