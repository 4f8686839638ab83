/*
 * Declares the course video screen's calls from presenter to view and, through annotations, how
 * each is queued for views that attach later. Setup and content calls are single-entry queued
 * commands, seeks and buffering updates replay once, and the two internal update calls are dropped
 * when no view is attached. Each strategy is written out again in CourseVideoDetailView$$State, so
 * a change here must be mirrored there.
 */
package ru.talsalor.component.itemdetail.course.courseVideoDetail

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.talsalor.data.model.domain.ContentProgressModel
import ru.talsalor.data.model.domain.ModuleModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.presentation.global.BaseMvpView

/**
 * Interface-wide default, although every method below declares its own strategy anyway.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface CourseVideoDetailView : BaseMvpView {

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showVideoDetails(
        itemModel: ItemViewModel,
        courseModules: List<ModuleModel>,
        courseProgress: List<ContentProgressModel>,
        fileId: Int,
        onVideoClick: (Int) -> Unit
    )

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setCurrentVideo(fileId: Int, index: Int, offset: Int)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun updateVideoProgress(contentProgressModels: List<ContentProgressModel>)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun requestAudioFocus()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun abandonAudioFocus()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initFullscreenPlayerButton()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initFullscreenDialogForPlayer()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setControls()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setRotationSensorListener()

    /**
     * Seeks replay once, in order, and are not merged, so each relative offset is applied.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun seekPlayerWithOffset(positionOffset: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun seekPlayerTo(positionInMillis: Long, withAutoPlay: Boolean)

    /**
     * Skipped whenever no view is attached, so these refreshes never reach a view that attaches
     * later.
     */
    @StateStrategyType(SkipStrategy::class)
    fun internalUpdateCurrentVideoInfo()

    @StateStrategyType(SkipStrategy::class)
    fun internalUpdatePlayerViewReference()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showVideoBuffering(state: Int)
}
