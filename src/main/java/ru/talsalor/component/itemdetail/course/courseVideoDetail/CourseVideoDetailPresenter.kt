/*
 * Drives the course video player screen: course modules are flattened into one ordered content
 * list, a starting video is chosen, and playback runs through an ExoPlayerViewManager that is
 * rebuilt whenever the video changes. A player listener restores each video's saved percent once
 * per player, follows play and pause state, and moves on to the next video automatically when one
 * ends. While a video plays, three repeating jobs run: a 5-second progress writer, a 600 ms view
 * info refresh and the interactor's statistics collection. Pausing, skipping and destroying stop
 * all three. Detaching the view saves course progress, and destroying it releases the player.
 */
package ru.talsalor.component.itemdetail.course.courseVideoDetail

import com.github.terrakok.cicerone.Router
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import moxy.InjectViewState
import ru.talsalor.TalsalorApp
import ru.talsalor.component.itemdetail.common.ExoPlayerViewManager
import ru.talsalor.data.model.domain.ContentProgressModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.CourseInteractor
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.analytics.CoursePlayerAction
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.extension.safeLet
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.other.util.DisplayUtil
import ru.talsalor.presentation.global.BasePresenter
import ru.talsalor.presentation.global.ErrorType
import ru.talsalor.data.model.db.StatBundleDbModel
import kotlin.comparisons.compareBy

@InjectViewState
class CourseVideoDetailPresenter(
    var itemModel: ItemViewModel?,
    private val clickedVideoId: Int,
    val router: Router,
    private val courseInteractor: CourseInteractor,
    val networkStateReceiver: NetworkStateReceiver,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings,
) : BasePresenter<CourseVideoDetailView>(resourcesRepository, analyticsInteractor, settings) {

    var playerViewReference: WeakReference<PlayerView>? = null
    var playerInstance: ExoPlayerViewManager? = null
    /**
     * Position and duration are only read in this class, never assigned, so progress and
     * statistics use whatever values were last set from outside.
     */
    var currentVideoPositionInMillis: Double? = null
    var currentVideoDurationInMillis: Double? = null

    /**
     * Set only on a transient focus loss and cleared on every gain, so a pause after a permanent
     * loss never resumes by itself.
     */
    var playOnAudioFocus = false

    var isExoPlayerFullscreen = false

    private var progressChangeListenerDisposable: Disposable? = null
    private var currentVideoId: Int? = null
    private var currentContentId: Int? = null
    private var currentModuleId: Int? = null
    /**
     * Orders by module sort, then content sort: content sort 1 in module sort 2 comes after
     * content sort 5 in module sort 1. It is computed once at construction, so later assignments
     * to itemModel do not change it.
     */
    private val contentList = itemModel?.course?.modules
        ?.flatMap { module ->
            module.content.map { it to module.sort }
        }
        ?.sortedWith(compareBy({ it.second }, { it.first.sort }))
        ?.map { it.first }
    /**
     * Parallel to contentList by index; content without a file gives a null entry, which the id
     * lookups below turn into -1.
     */
    private val videoIdList = contentList?.map { it.file?.id }

    private var currentVideoInfoDisposable: Disposable? = null
    private var statisticDisposable: Disposable? = null
    /**
     * Lets PLAY analytics go out only once per presenter.
     */
    var firstPlay = true

    /**
     * Without an item model the screen exits before any view or player setup.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        itemModel.let {
            if (it == null) {
                router.exit()
                return
            }
            initScreen(it)
        }
    }

    override fun attachView(view: CourseVideoDetailView) {
        super.attachView(view)
    }

    /**
     * Pausing first stops the timers and statistics, so the percent written by
     * updateCurrentVideoProgress is the final one before the save.
     */
    override fun detachView(view: CourseVideoDetailView) {
        pauseVideo()
        courseInteractor.progress?.let { progress ->
            updateCurrentVideoProgress(false)
            // Stored in seconds, the same unit as every other updatedAt written here.
            progress.updatedAt = System.currentTimeMillis() / 1000
            // Not connected: onDestroy's disconnectAll follows at once and would cancel the save.
            courseInteractor.saveProgress(progress, contentList?.map { it.id })

                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // no-op
                    }, {
                        DebugUtil.printStackTrace(it)
                    })
            // Runs only when course progress exists, inside the same let.
            playerInstance?.goToBackground()
        }
        super.detachView(view)
    }

    /**
     * The view is set up first because playVideo, reached through initPlayer, already sends
     * commands to it.
     */
    private fun initScreen(itemModel: ItemViewModel) {
        internalUpdatePlayerViewReference()
        viewState.initFullscreenPlayerButton()
        viewState.initFullscreenDialogForPlayer()
        viewState.setControls()
        viewState.setRotationSensorListener()
        initPlayer(itemModel)
    }

    override fun onDestroy() {
        super.onDestroy()

        playerInstance?.releaseVideoPlayer()
        // Position is read after release, from the same playerInstance, which stays assigned.
        connect(analyticsInteractor.onCoursePlayerAction(readablePosition(), CoursePlayerAction.EXIT).subscribe())

        stopCurrentVideoProgressUpdater()
        stopCollectStatistics()
        viewState.stopKeepingScreenOn()
        viewState.abandonAudioFocus()
    }

    /**
     * Picks the start video in this order: an explicit clicked id, then the content with the
     * latest updatedAt in this item's saved progress, then the first id in course order. For
     * example, progress entries updated at 100 and 250 resume the content updated at 250. Empty
     * progress, or a content without a file, leaves nothing playing.
     */
    private fun initPlayer(itemModel: ItemViewModel) {
        if (clickedVideoId != 0) {
            showVideoDetails(itemModel, clickedVideoId) {
                onVideoClick(it)
            }
            playVideo(clickedVideoId)
        } else if (courseInteractor.progress?.itemId == itemModel.id) {
            val currentContentProgress =
                courseInteractor.progress?.contentProgress?.maxByOrNull { it.updatedAt } ?: return
            val (contentId) = currentContentProgress
            val videoId = getFileIdByContentId(contentId)
            if (videoId != -1) {
                showVideoDetails(itemModel, videoId) {
                    onVideoClick(it)
                }
                playVideo(videoId)
            }
        } else videoIdList?.firstOrNull()?.let { videoId ->
            showVideoDetails(itemModel, videoId) {
                onVideoClick(it)
            }
            playVideo(videoId)
        }
    }

    /**
     * Passes the progress list and the click callback, so the list reflects saved percents and
     * taps come back through onVideoClick.
     */
    private fun showVideoDetails(itemModel: ItemViewModel, videoId: Int, function: (videoId: Int) -> Unit) {
        viewState.showVideoDetails(
            itemModel,
            itemModel.course?.modules ?: listOf(),
            courseInteractor.progress?.contentProgress ?: emptyList(),
            videoId,
            function
        )
    }

    /**
     * Offsets are in milliseconds, so each button jumps 15 seconds.
     */
    fun onFastForwardButtonClick() {
        viewState.seekPlayerWithOffset(15_000)
    }

    fun onRewindButtonClick() {
        viewState.seekPlayerWithOffset(-15_000)
    }

    fun onAudioFocusGain() {
        if (playOnAudioFocus) {
            playCurrentVideo()
        }
        playOnAudioFocus = false
    }

    fun onAudioFocusLossTransient() {
        playOnAudioFocus = true
        pauseVideo(withAbandonFocus = false)
    }

    fun onAudioFocusLoss() {
        playOnAudioFocus = false
        pauseVideo(withAbandonFocus = false)
    }

    /**
     * On failure the error's action re-runs this same check, so the retry waits for connectivity
     * again.
     */
    private fun onVideoClick(fileId: Int) {
        if (networkStateReceiver.isInternetAvailable()) {
            playVideo(fileId)
        } else {
            viewState.showError(ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION) {
                onVideoClick(fileId)
            }
        }
    }

    fun onPlayButtonClick() {
        if (networkStateReceiver.isInternetAvailable()) {
            playCurrentVideo()
        } else {
            viewState.showError(ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION) {
                onPlayButtonClick()
            }
        }
    }

    fun onPauseButtonClick(withAbandonFocus: Boolean = true) {
        pauseVideo(withAbandonFocus)
    }

    fun onNextVideoButtonClicked() {
        if (networkStateReceiver.isInternetAvailable()) {
            playNextVideo()
        } else {
            viewState.showError(ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION) {
                onNextVideoButtonClicked()
            }
        }
    }

    fun onPreviousVideoButtonClicked() {
        if (networkStateReceiver.isInternetAvailable()) {
            playPreviousVideo()
        } else {
            viewState.showError(ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION) {
                onPreviousVideoButtonClicked()
            }
        }
    }

    /**
     * Progress for the outgoing video is saved before switching. The same id only resumes
     * playback. A different id releases the old player, builds and prepares a new one, marks it
     * current and attaches a listener. A false videoProgressNeeded comes only from autoplay and
     * sends the AUTOPLAY event.
     */
    private fun playVideo(videoId: Int, videoProgressNeeded: Boolean = true, autoplay: Boolean = false) {
        if (!videoProgressNeeded) {
            connect(analyticsInteractor.onCoursePlayerAction(readablePosition(), CoursePlayerAction.AUTOPLAY).subscribe())
        }

        updateCurrentVideoProgress()

        viewState.requestAudioFocus()

        if (currentVideoId == null || videoId != currentVideoId) {
            playerInstance?.releaseVideoPlayer()
            playerInstance = ExoPlayerViewManager.getInstance(itemModel!!, settings, videoId)
            internalUpdatePlayerViewReference()
            playerInstance?.prepareExoPlayer(TalsalorApp.instance, playerViewReference?.get())
            sendPlayAnalyticsEvent()
            setCurrentVideo(videoId)
            // Local to this player instance and captured by the listener, so saved progress is
            // restored only on the first READY.
            var durationSet = false
            playerInstance?.player?.addListener(object : Player.EventListener {

                // Consumed on the first READY, so later READY events follow playWhenReady again.
                var autoplayParam = autoplay

                override fun onPlayerStateChanged(
                    playWhenReady: Boolean,
                    playbackState: Int
                ) {
                    super.onPlayerStateChanged(playWhenReady, playbackState)
                    when (playbackState) {
                        Player.STATE_IDLE -> {
                            if (playWhenReady.not()) pauseVideo()
                        }
                        Player.STATE_BUFFERING -> {
                            if (playWhenReady) {
                                viewState.showVideoBuffering(1)
                            } else {
                                viewState.showVideoBuffering(2)
                            }
                        }
                        // Branch order matters: autoplay starts from the beginning without a
                        // restore. Saved percent 40 with duration 300000 ms seeks to 120000. A
                        // percent above 99 skips the seek and plays from the start.
                        Player.STATE_READY -> {
                            // Подгрузку видео завершил
                            when {
                                autoplayParam -> {
                                    playerInstance?.player?.playWhenReady = true
                                    autoplayParam = false
                                }
                                durationSet.not() && videoProgressNeeded -> {
                                    val videoProgress = getContentProgressByFileId(videoId)
                                    val player = videoProgress?.let { playerInstance?.player }
                                    if (videoProgress == null || player == null) {
                                        playerInstance?.player?.playWhenReady = true
                                    } else {
                                        if (videoProgress.percent in 0.0..99.0) {
                                            player.seekTo((player.duration * (videoProgress.percent/100)).toLong())
                                        }
                                        player.playWhenReady = true
                                    }
                                    durationSet = true
                                }
                                playWhenReady.not()-> {
                                    pauseVideo()
                                }
                                playWhenReady -> {
                                    playerInstance?.player?.playWhenReady = true
                                }
                            }
                        }
                        // The chained call uses videoProgressNeeded false and autoplay true, so
                        // the next video starts from zero and logs AUTOPLAY.
                        Player.STATE_ENDED -> {
                            playNextVideo(false, autoplay = true)
                        }
                    }
                }
            })
        } else {
            playerInstance?.player?.playWhenReady = true
        }

        // All three start helpers skip work when their job is still live, so repeated playVideo
        // calls do not stack timers.
        startCollectStatistics()
        viewState.startKeepingScreenOn()
        startCurrentVideoProgressUpdater()
    }

    /**
     * Saves without refreshing the view. Interval errors are ignored.
     */
    private fun startCurrentVideoProgressUpdater() {
        if (progressChangeListenerDisposable == null || progressChangeListenerDisposable!!.isDisposed) {
            progressChangeListenerDisposable = Observable.interval(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    updateCurrentVideoProgress(false)
                }, {

                })
        }
    }

    private fun stopCurrentVideoProgressUpdater() {
        if (progressChangeListenerDisposable != null && progressChangeListenerDisposable!!.isDisposed.not()) {
            progressChangeListenerDisposable!!.dispose()
        }
        progressChangeListenerDisposable = null
    }

    /**
     * Progress is stored before playWhenReady goes false, and PAUSE is logged with the current
     * position.
     */
    fun pauseVideo(withAbandonFocus: Boolean = true) {
        stopCollectStatistics()
        viewState.stopKeepingScreenOn()
        updateCurrentVideoProgress()
        connect(analyticsInteractor.onCoursePlayerAction(readablePosition(), CoursePlayerAction.PAUSE).subscribe())
        if (withAbandonFocus) {
            viewState.abandonAudioFocus()
        }

        playerInstance?.player?.playWhenReady = false
        stopCurrentVideoProgressUpdater()
    }

    fun onBackPressed() {
        router.exit()
    }

    private fun playCurrentVideo() {
        val currentVideoId = getCurrentVideoId()
        if (currentVideoId != -1) {
            playVideo(currentVideoId)
        }
    }

    /**
     * At the end of the list nothing new starts, focus is released and the last video's progress
     * is stored.
     */
    private fun playNextVideo(videoProgressNeeded: Boolean = true, autoplay: Boolean = false) {
        stopCollectStatistics()
        viewState.stopKeepingScreenOn()
        val nextVideoId = getNextVideoId()
        if (nextVideoId != -1) {
            playVideo(nextVideoId, videoProgressNeeded, autoplay = autoplay)
        } else {
            viewState.abandonAudioFocus()
            viewState.stopKeepingScreenOn()
            updateCurrentVideoProgress()
        }
    }

    private fun playPreviousVideo() {
        stopCollectStatistics()
        viewState.stopKeepingScreenOn()
        val previousVideoId = getPreviousVideoId()
        if (previousVideoId != -1) {
            playVideo(previousVideoId)
        } else {
            updateCurrentVideoProgress()
        }
    }

    /**
     * With 3 ids and the current index 2, the check 3 > 3 fails and -1 is returned; a null id also
     * gives -1.
     */
    private fun getNextVideoId(): Int {
        return when {
            videoIdList?.size ?: 0 > currentIndex() + 1 -> {
                videoIdList!![currentIndex() + 1] ?: -1
            }
            else -> -1
        }
    }

    /**
     * Index 0 has no previous, and -1 from currentIndex fails the index check.
     */
    private fun getPreviousVideoId(): Int {
        return when {
            videoIdList?.size ?: 0 > currentIndex() &&
                currentIndex() - 1 >= 0 -> {
                videoIdList!![currentIndex() - 1] ?: -1
            }
            else -> {
                -1
            }
        }
    }

    private fun getCurrentVideoId(): Int {
        return when {
            videoIdList?.size ?: 0 > currentIndex() &&
                    currentIndex() >= 0 -> {
                videoIdList!![currentIndex()] ?: -1
            }
            else -> -1
        }
    }

    private fun updateCurrentVideoProgress(updateView: Boolean = true) {
        // Percent of the current video, e.g. 90000 of 300000 ms gives 30. A zero result is not
        // stored, so a zero position never overwrites saved progress; nor is the NaN of 0 of 0 ms
        // (no position sampled yet), which would fail the whole course's save to the server.
        val videoFullProgress = (currentVideoPositionInMillis ?: 0.0)/(currentVideoDurationInMillis ?: 0.0) * 100
        if (videoFullProgress != 0.0 && !videoFullProgress.isNaN()) {
            // Missing content or progress for the file, including the -1 fallback, skips the
            // update.
            val progress = getContentProgressByFileId(currentVideoId ?: -1)
            progress?.let {
                // Clamps overshoot, e.g. a position past the duration, which gives 101.
                it.percent = videoFullProgress.coerceIn(0.0, 100.0)
                it.updatedAt = System.currentTimeMillis() / 1000
                courseInteractor.updateCurrentContentProgress(it)
                if (updateView) viewState.updateVideoProgress(listOf(it))
            }
        }
    }

    /**
     * Walks modules in model order, not sorted order, and break leaves only the inner loop. The
     * list scroll is contentIndex times -130 dp, e.g. index 3 gives -390 dp converted to pixels.
     */
    private fun setCurrentVideo(videoId: Int) {
        val modules = itemModel?.course?.modules
        if (modules != null) {
            for ((modulesIndex, module) in modules.withIndex()) {
                for ((contentIndex, content) in module.content.withIndex()) {
                    if (videoId == content.file?.id) {
                        currentModuleId = module.id
                        currentContentId = content.id
                        currentVideoId = videoId
                        val dpToScroll = -130
                        viewState.setCurrentVideo(
                            videoId,
                            modulesIndex,
                            DisplayUtil.dpToPx(TalsalorApp.instance, contentIndex * dpToScroll)
                        )
                        break
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when there is no id list, and -1 when there is no player or its file is not in the
     * list.
     */
    private fun currentIndex() = videoIdList?.let { list -> playerInstance?.fileId?.let { list.indexOf(it) } ?: -1 } ?: 0

    /**
     * Builds a one-based "index/total" string such as "2/5"; with no player this gives "0/5".
     */
    private fun readablePosition() = "${currentIndex() + 1}/${videoIdList?.size ?: 0}"

    /**
     * Runs a 600 ms view info refresh plus the interactor's statistics stream, which pulls a fresh
     * bundle through getStatisticsBundle.
     */
    private fun startCollectStatistics() {
        if (currentVideoInfoDisposable == null || currentVideoInfoDisposable!!.isDisposed) {
            currentVideoInfoDisposable = Observable.interval(600, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    viewState.internalUpdateCurrentVideoInfo()
                }, {

                })
        }
        if (statisticDisposable == null || statisticDisposable!!.isDisposed) {
            statisticDisposable = courseInteractor.startCollectStatistics {
                getStatisticsBundle()
            }.subscribe({
            }, {
                DebugUtil.printStackTrace(it)
            })

        }
    }

    private fun stopCollectStatistics() {
        if (currentVideoInfoDisposable != null && currentVideoInfoDisposable!!.isDisposed.not()) {
            currentVideoInfoDisposable!!.dispose()
        }
        currentVideoInfoDisposable = null
        if (statisticDisposable != null && statisticDisposable!!.isDisposed.not()) {
            statisticDisposable!!.dispose()
        }
        statisticDisposable = null
    }

    /**
     * Returns null unless the content list, item id, current content, position and duration are
     * all set. Position goes to the interactor in seconds.
     */
    private fun getStatisticsBundle(): StatBundleDbModel? {
        return safeLet(
            contentList,
            itemModel?.id,
            currentContentId,
            currentVideoPositionInMillis,
            currentVideoDurationInMillis
        ) { contentList, itemId, currentContentId, currentVideoPosition, currentVideoDuration ->
            val currentVideoCompletePercent = currentVideoPosition / currentVideoDuration * 100
            StatBundleDbModel(
                itemId = itemId,
                itemType = ItemType.COURSE.value,
                itemPercent = courseInteractor.getCurrentItemPercentForStatistics(
                    contentList,
                    currentContentId,
                    currentVideoPosition / 1000
                ),
                consumedPercent = courseInteractor.progress?.percent ?: 0.0,
                contentId = currentContentId,
                contentPercent = currentVideoCompletePercent
            )
        }
    }

    private fun sendPlayAnalyticsEvent() {
        if (firstPlay) {
            connect(analyticsInteractor.onCoursePlayerAction(readablePosition(), CoursePlayerAction.PLAY).subscribe())
            firstPlay = false
        }
    }

    /**
     * Maps a file to its content, then to that content's progress; an unknown file becomes -1 and
     * so finds nothing.
     */
    private fun getContentProgressByFileId(fileId: Int): ContentProgressModel? {
        return getContentProgressByContentId(getContentIdForFileId(fileId))
    }

    private fun getContentIdForFileId(fileId: Int): Int {
        return contentList?.find { it.file?.id == fileId }?.id ?: -1
    }

    private fun getFileIdByContentId(contentId: Int): Int {
        return contentList?.find { it.id == contentId }?.file?.id ?: -1
    }

    private fun getContentProgressByContentId(contentId: Int): ContentProgressModel? {
        return courseInteractor.progress?.contentProgress?.find { it.contentId == contentId }
    }

    private fun internalUpdatePlayerViewReference() {
        viewState.internalUpdatePlayerViewReference()
    }
}
