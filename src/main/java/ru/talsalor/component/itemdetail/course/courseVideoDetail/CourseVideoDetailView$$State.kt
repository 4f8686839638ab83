/*
 * Buffers calls from a presenter to the course video screen and forwards each one to every
 * attached view, so that a view which attaches later can be brought up to date. Each interface
 * method builds a command object holding its arguments, lets the command's strategy edit the
 * shared `viewCommands` queue, calls every attached view directly, and then gives the strategy a
 * second pass. The inner command classes carry a tag and a strategy class, and their `apply`
 * replays the stored call on a view. Queued commands are what Moxy replays when a view attaches.
 * Skipped commands are lost when no view is present.
 */
package ru.talsalor.component.itemdetail.course.courseVideoDetail

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import ru.talsalor.data.model.domain.ContentProgressModel
import ru.talsalor.data.model.domain.ModuleModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.presentation.global.ErrorType

// Moxy looks this class up by its "$$State" name
class `CourseVideoDetailView$$State` : MvpViewState<CourseVideoDetailView>(), CourseVideoDetailView {
    /**
     * The `onVideoClick` lambda is stored inside the command, so the queue keeps whatever that
     * closure captures until a later `showVideoDetails` call replaces it.
     */
    override fun showVideoDetails(
        itemModel: ItemViewModel,
        courseModules: List<ModuleModel>,
        courseProgress: List<ContentProgressModel>,
        fileId: Int,
        onVideoClick: (Int) -> Unit
    ) {
        val command: ShowVideoDetailsCommand = ShowVideoDetailsCommand(itemModel, courseModules, courseProgress, fileId, onVideoClick)
        // The strategy runs before any view is touched. Under AddToEndSingleStrategy it removes
        // any earlier ShowVideoDetailsCommand from the queue and appends this one, so only the
        // newest details are replayed.
        viewCommands.beforeApply(command)
        // With no view attached, the call ends here, but the command has already been queued by
        // `beforeApply`, so an attaching view still receives it. `afterApply` is skipped, which
        // matters for one-execution commands.
        if (hasNotView()) return
        // Views are called directly with the arguments rather than through `command.apply`. Both
        // routes end in the same interface method.
        for (view in views) {
            view.showVideoDetails(itemModel, courseModules, courseProgress, fileId, onVideoClick)
        }
        // This is the strategy's post-delivery step. OneExecutionStateStrategy uses it to remove a
        // command once a view has run it.
        viewCommands.afterApply(command)
    }

    /**
     * Only the latest triple is kept. For example, `setCurrentVideo(5, 0, 0)` followed by
     * `setCurrentVideo(7, 1, 30)` leaves just (7, 1, 30) for a view that attaches later.
     */
    override fun setCurrentVideo(fileId: Int, index: Int, offset: Int) {
        val command: SetCurrentVideoCommand = SetCurrentVideoCommand(fileId, index, offset)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.setCurrentVideo(fileId, index, offset)
        }
        viewCommands.afterApply(command)
    }

    /**
     * The queue keeps a reference to the list passed in, not a snapshot. A newer call replaces the
     * older command.
     */
    override fun updateVideoProgress(contentProgressModels: List<ContentProgressModel>) {
        val command: UpdateVideoProgressCommand = UpdateVideoProgressCommand(contentProgressModels)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.updateVideoProgress(contentProgressModels)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Request and abandon are separate command types, so each keeps its own single queued entry.
     * The replay order follows their latest calls. For example, request, abandon, request leaves
     * abandon then request in the queue.
     */
    override fun requestAudioFocus() {
        val command: RequestAudioFocusCommand = RequestAudioFocusCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.requestAudioFocus()
        }
        viewCommands.afterApply(command)
    }

    /**
     * An attaching view may receive this after a queued RequestAudioFocusCommand, or before it,
     * depending on which of the two was called last.
     */
    override fun abandonAudioFocus() {
        val command: AbandonAudioFocusCommand = AbandonAudioFocusCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.abandonAudioFocus()
        }
        viewCommands.afterApply(command)
    }

    /**
     * The init and setup commands that follow are single-entry queued commands, so repeated calls
     * cause only one replay on reattach.
     */
    override fun initFullscreenPlayerButton() {
        val command: InitFullscreenPlayerButtonCommand = InitFullscreenPlayerButtonCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.initFullscreenPlayerButton()
        }
        viewCommands.afterApply(command)
    }

    override fun initFullscreenDialogForPlayer() {
        val command: InitFullscreenDialogForPlayerCommand = InitFullscreenDialogForPlayerCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.initFullscreenDialogForPlayer()
        }
        viewCommands.afterApply(command)
    }

    override fun setControls() {
        val command: SetControlsCommand = SetControlsCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.setControls()
        }
        viewCommands.afterApply(command)
    }

    override fun setRotationSensorListener() {
        val command: SetRotationSensorListenerCommand = SetRotationSensorListenerCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.setRotationSensorListener()
        }
        viewCommands.afterApply(command)
    }

    /**
     * Under a one-execution strategy, every call made while no view is attached stays queued and
     * is replayed once, in order. For example, offsets +10 and +10 give two seeks, after which
     * both commands are dropped.
     */
    override fun seekPlayerWithOffset(positionOffset: Int) {
        val command: SeekPlayerWithOffsetCommand = SeekPlayerWithOffsetCommand(positionOffset)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.seekPlayerWithOffset(positionOffset)
        }
        viewCommands.afterApply(command)
    }

    /**
     * The position is a Long in milliseconds. Like the offset seek, it is replayed once to the
     * next view if no view is attached now, and is then removed.
     */
    override fun seekPlayerTo(positionInMillis: Long, withAutoPlay: Boolean) {
        val command: SeekPlayerToCommand = SeekPlayerToCommand(positionInMillis, withAutoPlay)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.seekPlayerTo(positionInMillis, withAutoPlay)
        }
        viewCommands.afterApply(command)
    }

    /**
     * SkipStrategy never puts this in the queue, so a call made with no view attached is simply
     * lost and never reaches a later view.
     */
    override fun internalUpdateCurrentVideoInfo() {
        val command: InternalUpdateCurrentVideoInfoCommand = InternalUpdateCurrentVideoInfoCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.internalUpdateCurrentVideoInfo()
        }
        viewCommands.afterApply(command)
    }

    /**
     * Dropped when no view is attached, the same as `internalUpdateCurrentVideoInfo`.
     */
    override fun internalUpdatePlayerViewReference() {
        val command: InternalUpdatePlayerViewReferenceCommand = InternalUpdatePlayerViewReferenceCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.internalUpdatePlayerViewReference()
        }
        viewCommands.afterApply(command)
    }

    /**
     * Every buffering state reported while no view is attached is kept and replayed in call order,
     * so a view sees each state change and not just the last one.
     */
    override fun showVideoBuffering(state: Int) {
        val command: ShowVideoBufferingCommand = ShowVideoBufferingCommand(state)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showVideoBuffering(state)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Both `showMessage` overloads are skipped when no view is attached, so messages sent then are
     * never shown.
     */
    override fun showMessage(message: String?) {
        val command: ShowMessageCommand = ShowMessageCommand(message)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showMessage(message)
        }
        viewCommands.afterApply(command)
    }

    /**
     * The Int overload needs its own command class, ShowMessage1Command, but it uses the same
     * "showMessage" tag as the String version.
     */
    override fun showMessage(resId: Int) {
        val command: ShowMessage1Command = ShowMessage1Command(resId)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showMessage(resId)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Nothing is queued, so the error and its optional retry action reach only the views attached
     * at this moment.
     */
    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
        val command: ShowErrorCommand = ShowErrorCommand(errorType, onActivity, action)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showError(errorType, onActivity, action)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Skipped like `showError`, so a hide sent while no view is attached does not reach a view
     * that attaches later.
     */
    override fun hideError() {
        val command: HideErrorCommand = HideErrorCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.hideError()
        }
        viewCommands.afterApply(command)
    }

    /**
     * Calls made while no view is attached pile up in the queue. For example, `showProgress(true)`
     * then `showProgress(false)` replays both, in that order, and ends hidden.
     */
    override fun showProgress(show: Boolean) {
        val command: ShowProgressCommand = ShowProgressCommand(show)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showProgress(show)
        }
        viewCommands.afterApply(command)
    }

    override fun hideKeyboard() {
        val command: HideKeyboardCommand = HideKeyboardCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.hideKeyboard()
        }
        viewCommands.afterApply(command)
    }

    /**
     * The start and stop screen-on calls are separate one-execution commands, so while no view is
     * attached they accumulate and replay in the order they were made.
     */
    override fun startKeepingScreenOn() {
        val command: StartKeepingScreenOnCommand = StartKeepingScreenOnCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.startKeepingScreenOn()
        }
        viewCommands.afterApply(command)
    }

    override fun stopKeepingScreenOn() {
        val command: StopKeepingScreenOnCommand = StopKeepingScreenOnCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.stopKeepingScreenOn()
        }
        viewCommands.afterApply(command)
    }

    /**
     * Each command only stores arguments and forwards them in `apply`. The tag and the strategy
     * class passed to ViewCommand decide how the shared queue treats it.
     */
    inner class StopKeepingScreenOnCommand : ViewCommand<CourseVideoDetailView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.stopKeepingScreenOn()
        }
    }

    inner class StartKeepingScreenOnCommand : ViewCommand<CourseVideoDetailView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class HideKeyboardCommand : ViewCommand<CourseVideoDetailView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.hideKeyboard()
        }
    }

    /**
     * Holds the flag for one replay, after which OneExecutionStateStrategy removes it from the
     * queue.
     */
    inner class ShowProgressCommand(val show: Boolean) : ViewCommand<CourseVideoDetailView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.showProgress(show)
        }
    }

    inner class HideErrorCommand : ViewCommand<CourseVideoDetailView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.hideError()
        }
    }

    inner class ShowErrorCommand(
        val errorType: ErrorType,
        val onActivity: Boolean,
        val action: (() -> Unit)?
    ) : ViewCommand<CourseVideoDetailView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    /**
     * Carries the resource-id variant of `showMessage`. Since it is never queued, sharing the tag
     * with ShowMessageCommand has no effect on replay.
     */
    inner class ShowMessage1Command(val resId: Int) : ViewCommand<CourseVideoDetailView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.showMessage(resId)
        }
    }

    inner class ShowMessageCommand(val message: String?) : ViewCommand<CourseVideoDetailView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.showMessage(message)
        }
    }

    /**
     * The Int state is passed on unchanged, and this command does nothing to interpret it.
     */
    inner class ShowVideoBufferingCommand(
        val state: Int
    ) : ViewCommand<CourseVideoDetailView>("showVideoBuffering", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.showVideoBuffering(state)
        }
    }

    inner class InternalUpdatePlayerViewReferenceCommand : ViewCommand<CourseVideoDetailView>(
        "internalUpdatePlayerViewReference",
        SkipStrategy::class.java
    ) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.internalUpdatePlayerViewReference()
        }
    }

    inner class InternalUpdateCurrentVideoInfoCommand : ViewCommand<CourseVideoDetailView>(
        "internalUpdateCurrentVideoInfo",
        SkipStrategy::class.java
    ) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.internalUpdateCurrentVideoInfo()
        }
    }

    /**
     * Both arguments are kept, so a replayed seek also honours the auto-play flag that was given
     * at call time.
     */
    inner class SeekPlayerToCommand(
        val positionInMillis: Long,
        val withAutoPlay: Boolean
    ) : ViewCommand<CourseVideoDetailView>("seekPlayerTo", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.seekPlayerTo(positionInMillis, withAutoPlay)
        }
    }

    inner class SeekPlayerWithOffsetCommand(
        val positionOffset: Int
    ) : ViewCommand<CourseVideoDetailView>("seekPlayerWithOffset", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.seekPlayerWithOffset(positionOffset)
        }
    }

    /**
     * AddToEndSingleStrategy keeps at most one of these in the queue, so the listener setup is
     * replayed once per attaching view.
     */
    inner class SetRotationSensorListenerCommand : ViewCommand<CourseVideoDetailView>(
        "setRotationSensorListener",
        AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.setRotationSensorListener()
        }
    }

    inner class SetControlsCommand : ViewCommand<CourseVideoDetailView>("setControls", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.setControls()
        }
    }

    inner class InitFullscreenDialogForPlayerCommand : ViewCommand<CourseVideoDetailView>(
        "initFullscreenDialogForPlayer",
        AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.initFullscreenDialogForPlayer()
        }
    }

    inner class InitFullscreenPlayerButtonCommand : ViewCommand<CourseVideoDetailView>(
        "initFullscreenPlayerButton",
        AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.initFullscreenPlayerButton()
        }
    }

    /**
     * Because this is queued, an attaching view runs abandonAudioFocus again on replay.
     */
    inner class AbandonAudioFocusCommand : ViewCommand<CourseVideoDetailView>("abandonAudioFocus", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.abandonAudioFocus()
        }
    }

    inner class RequestAudioFocusCommand : ViewCommand<CourseVideoDetailView>("requestAudioFocus", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.requestAudioFocus()
        }
    }

    /**
     * The stored list reference is what a later view receives. Any changes made to that list after
     * this call are visible at replay time.
     */
    inner class UpdateVideoProgressCommand(
        val contentProgressModels: List<ContentProgressModel>
    ) : ViewCommand<CourseVideoDetailView>("updateVideoProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.updateVideoProgress(contentProgressModels)
        }
    }

    /**
     * The three Ints are replayed exactly as given, and this class applies no range checks to
     * them.
     */
    inner class SetCurrentVideoCommand(
        val fileId: Int,
        val index: Int,
        val offset: Int
    ) : ViewCommand<CourseVideoDetailView>("setCurrentVideo", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.setCurrentVideo(fileId, index, offset)
        }
    }

    /**
     * Keeps the item, the module and progress lists, the file id and the click callback together,
     * so a new view can rebuild the whole screen from one command.
     */
    inner class ShowVideoDetailsCommand(
        val itemModel: ItemViewModel,
        val courseModules: List<ModuleModel>,
        val courseProgress: List<ContentProgressModel>,
        val fileId: Int,
        val onVideoClick: (Int) -> Unit
    ) : ViewCommand<CourseVideoDetailView>("showVideoDetails", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: CourseVideoDetailView) {
            mvpView.showVideoDetails(itemModel, courseModules, courseProgress, fileId, onVideoClick)
        }
    }
}
