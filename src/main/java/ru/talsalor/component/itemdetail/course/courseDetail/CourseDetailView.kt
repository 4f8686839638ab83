/*
 * Declares the course-detail screen calls a presenter makes through Moxy, each annotated with the
 * strategy that decides how the call is queued and replayed to views that attach later.
 */
package ru.talsalor.component.itemdetail.course.courseDetail

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.StateStrategyType

import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndSingleStrategy::class)
interface CourseDetailView : BaseMvpView {

    /**
     * AddToEndStrategy keeps every call in order, so repeated init or progress calls all replay
     * when a view reattaches.
     */
    @StateStrategyType(AddToEndStrategy::class)
    fun initScreen(itemModel: ItemViewModel)

    @StateStrategyType(AddToEndStrategy::class)
    fun updateVideoProgress(progressModel: ItemProgressModel)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showInternetNotAvailableScreen(show: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showRefreshProgress(visible: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun shareItem(url: String)

}
