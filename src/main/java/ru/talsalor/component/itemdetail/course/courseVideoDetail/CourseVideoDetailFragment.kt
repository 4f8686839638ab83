/*
 * Shows one course video with its course's module list, sends player and list clicks to the
 * presenter, and carries out the presenter's view commands. Fullscreen mode moves the PlayerView
 * out of player_layout into a fullscreen Dialog, rotated 90 or 270 degrees, and back again; the
 * presenter's isExoPlayerFullscreen flag records which mode is active and is checked before every
 * move. initFullscreenDialogForPlayer has to create the dialog before fullscreen can be shown,
 * because opening only adds the player to an existing dialog and shows it. Once
 * setRotationSensorListener has built it, an accelerometer listener switches modes by device tilt
 * between onResume and onPause. Audio focus changes reach the presenter through AudioFocusHelper.
 */
package ru.talsalor.component.itemdetail.course.courseVideoDetail

import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.android.exoplayer2.ui.PlayerView

import java.lang.ref.WeakReference

import net.cachapa.expandablelayout.ExpandableLayout

import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

import ru.talsalor.R
import ru.talsalor.component.itemdetail.common.AudioFocusHelper
import ru.talsalor.component.itemdetail.course.adapters.ExpendableCourseListAdapter
import ru.talsalor.data.model.domain.ContentProgressModel
import ru.talsalor.data.model.domain.ModuleModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.other.animation.AnimUtils
import ru.talsalor.other.util.DisplayUtil
import ru.talsalor.presentation.global.BaseFragment

class CourseVideoDetailFragment : BaseFragment(), CourseVideoDetailView {

    companion object {

        private const val EXTRA_ITEM_MODEL = "extra_item_model"
        private const val EXTRA_FILE_ID = "extra_video_id"

        /**
         * A null itemModel leaves its key out of the bundle, so providePresenter later reads null
         * for it. The arguments bundle is kept when the fragment is recreated.
         */
        fun create(
            itemModel: ItemViewModel?,
            videoId: Int
        ): CourseVideoDetailFragment {
            return CourseVideoDetailFragment().apply {
                arguments = Bundle().apply {
                    itemModel?.let { putParcelable(EXTRA_ITEM_MODEL, it) }
                    putInt(EXTRA_FILE_ID, videoId)
                }
            }
        }
    }

    @InjectPresenter
    internal lateinit var presenter: CourseVideoDetailPresenter

    /**
     * Records which of the two expandable sections is open: true for the video list, false for the
     * description. Each title tap flips it.
     */
    private var videoListExpanded = true
    /**
     * Stays null until initFullscreenDialogForPlayer runs with a non-null context.
     */
    private var fullScreenPlayerDialog: Dialog? = null
    private var sensorListener: SensorEventListener? = null
    private var sensorManager: SensorManager? = null

    private var audioFocusHelper: AudioFocusHelper? = null
    private var audioManager: AudioManager? = null

    /**
     * Assigned in onViewCreated. The same view instance is then moved between player_layout and
     * the fullscreen dialog.
     */
    var player: PlayerView? = null

    override val layoutRes = R.layout.fragment_course_item_video_detail

    @ProvidePresenter
    fun providePresenter(): CourseVideoDetailPresenter {
        // Koin receives the item model and file id in that order. With no arguments bundle, both
        // parameters are null.
        return get<CourseVideoDetailPresenter> {
            parametersOf(
                arguments?.getParcelable<ItemViewModel>(EXTRA_ITEM_MODEL),
                arguments?.getInt(EXTRA_FILE_ID)
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The helper reads presenter.settings, so the presenter has to be injected before the view
        // is created.
        initAudioFocusHelper()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The player is looked up before super runs, so it is already set while the base class's
        // onViewCreated executes.
        player = this.view?.findViewById(R.id.playerView)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        // presenter.isExoPlayerFullscreen is not reset here. After recreation, onResume therefore
        // still sees true and reopens the dialog.
        getLifecycleActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        sensorManager?.unregisterListener(sensorListener)
        fullScreenPlayerDialog?.dismiss()
        super.onDestroyView()
    }

    override fun onPause() {
        sensorManager?.unregisterListener(sensorListener)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Sampling runs only while resumed. The listener is removed in onPause.
        sensorManager?.registerListener(sensorListener, sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME)
        if (presenter.isExoPlayerFullscreen) {
            // Если Fragment был переоткрыт в полноэкранном режиме, сразу снова открываем диалог плеера
            if (fullScreenPlayerDialog?.isShowing != true) {
                // The flag is cleared first because openFullscreenPlayerDialog only detaches the
                // player and shows the dialog when the flag is false. Otherwise it would just set
                // the rotation.
                presenter.isExoPlayerFullscreen = false
                openFullscreenPlayerDialog()
            }
        }
    }

    /**
     * All view work is passed to postViewAction and runs there, not during this call.
     */
    override fun showVideoDetails(itemModel: ItemViewModel, courseModules: List<ModuleModel>, courseProgress: List<ContentProgressModel>, fileId: Int, onVideoClick: (videoId: Int) -> Unit) {
        postViewAction {
            view?.apply {
                findViewById<TextView>(R.id.course_title)?.text = itemModel.name
                findViewById<TextView>(R.id.course_author)?.text = itemModel.creatorsString

                findViewById<RecyclerView>(R.id.course_list)?.apply {
                    layoutManager = LinearLayoutManager(this@CourseVideoDetailFragment.context)
                    (itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
                }

                // break leaves only the inner loop, so scanning continues through later modules.
                // If fileId occurs in more than one module, the last one's description is shown.
                // Content without a file compares as null and is skipped.
                for (module in courseModules) {
                    for (content in module.content) {
                        if (fileId != content.file?.id) { continue }
                        this.findViewById<TextView>(R.id.module_description)?.text = module.description
                        break
                    }
                }

                // The adapter gets its own ArrayList copy of the progress list.
                this.findViewById<RecyclerView>(R.id.course_list)?.adapter = ExpendableCourseListAdapter(itemModel, false, courseModules, ArrayList(courseProgress), onVideoClick, fileId)

            }
        }
    }

    override fun setControls() {
        view?.apply {
            findViewById<ImageButton>(R.id.hide_player)?.setOnClickListener {
                getLifecycleActivity()?.onBackPressed()
            }
            findViewById<ImageButton>(R.id.previous_video)?.setOnClickListener {
                presenter.onPreviousVideoButtonClicked()
            }
            findViewById<ImageButton>(R.id.next_video)?.setOnClickListener {
                presenter.onNextVideoButtonClicked()
            }
            // The tap collapses the open section and expands the other one only after the collapse
            // finishes (state 0). Each tap replaces the previous expansion listener on that
            // layout. The arrow rotates according to the state before the flag flips.
            findViewById<ConstraintLayout>(R.id.title_layout)?.setOnClickListener {
                findViewById<ImageView>(R.id.arrow_image)?.let { arrowImage ->
                    AnimUtils.rotateView(arrowImage, videoListExpanded)
                }
                if (videoListExpanded) {
                    findViewById<ExpandableLayout>(R.id.video_list_layout)?.setOnExpansionUpdateListener { _: Float, state: Int ->
                        if (state == 0 /*COLLAPSED*/) {
                            findViewById<ExpandableLayout>(R.id.description_layout)?.expand()
                        }
                    }
                    findViewById<ExpandableLayout>(R.id.video_list_layout)?.collapse()
                } else {
                    findViewById<ExpandableLayout>(R.id.description_layout)?.setOnExpansionUpdateListener { _: Float, state: Int ->
                        if (state == 0 /*COLLAPSED*/) {
                            findViewById<ExpandableLayout>(R.id.video_list_layout)?.expand()
                        }
                    }
                    findViewById<ExpandableLayout>(R.id.description_layout)?.collapse()
                }
                videoListExpanded = !videoListExpanded
            }
            findViewById<ImageButton>(R.id.exo_play)?.setOnClickListener {
                presenter.onPlayButtonClick()
            }
            findViewById<ImageButton>(R.id.exo_pause)?.setOnClickListener {
                presenter.onPauseButtonClick()
            }
            findViewById<ImageButton>(R.id.exo_rew)?.setOnClickListener {
                presenter.onRewindButtonClick()
            }
            findViewById<ImageButton>(R.id.exo_ffwd)?.setOnClickListener {
                presenter.onFastForwardButtonClick()
            }

        }
    }

    /**
     * Highlights the file first, then scrolls so the item at index sits offset pixels below the
     * list's top.
     */
    override fun setCurrentVideo(fileId: Int, index: Int, offset: Int) {
        postViewAction {
            // Переходим к плейлисту с видео
            (view?.findViewById<RecyclerView>(R.id.course_list)?.adapter as ExpendableCourseListAdapter?)?.setCurrentFile(fileId)
            (view?.findViewById<RecyclerView>(R.id.course_list)?.layoutManager as LinearLayoutManager?)?.scrollToPositionWithOffset(index, offset)
        }
    }

    override fun updateVideoProgress(contentProgressModels: List<ContentProgressModel>) {
        postViewAction {
            (view?.findViewById<RecyclerView>(R.id.course_list)?.adapter as ExpendableCourseListAdapter?)?.updateVideoProgress(
                contentProgressModels
            )
        }
    }

    /**
     * The button toggles between modes, and the presenter flag decides which way.
     */
    override fun initFullscreenPlayerButton() {
        view?.findViewById<ImageButton>(R.id.exo_fullscreen_button)?.setOnClickListener {
            if (!presenter.isExoPlayerFullscreen) {
                openFullscreenPlayerDialog()
            } else {
                closeFullscreenPlayerDialog()
            }
        }
    }

    override fun initFullscreenDialogForPlayer() {
        context?.let {
            // The window is made not focusable while it is being shown, then focusable again once
            // it is up.
            fullScreenPlayerDialog = object : Dialog(it, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                override fun show() {
                    this.window?.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    )
                    this.window?.decorView?.systemUiVisibility =
                        window?.decorView?.systemUiVisibility!!
                    super.show()
                    this.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                }

                // In fullscreen, the player is first moved back into player_layout and the dialog
                // dismissed; super then handles the back press as usual.
                override fun onBackPressed() {
                    if (presenter.isExoPlayerFullscreen)
                        closeFullscreenPlayerDialog()
                    super.onBackPressed()
                }
            }
        }
    }

    override fun internalUpdateCurrentVideoInfo() {
        // Either value is null when the PlayerView or its player is missing.
        presenter.currentVideoPositionInMillis = player?.player?.currentPosition?.toDouble()
        presenter.currentVideoDurationInMillis = player?.player?.duration?.toDouble()
    }

    override fun internalUpdatePlayerViewReference() {
        // Because the reference is weak, the presenter does not keep the PlayerView alive on its
        // own.
        presenter.playerViewReference = WeakReference(player)
    }

    override fun showVideoBuffering(state: Int) {
        player?.setShowBuffering(state)
    }

    /**
     * Example: position 50000 ms, offset 15000 and duration 60000 give 65000, which is clamped to
     * 60000. With no player, the sum starts from 0, but the seek is skipped anyway.
     */
    override fun seekPlayerWithOffset(positionOffset: Int) {
        var positionToSeekTo = player?.player?.currentPosition ?: 0L
        positionToSeekTo += positionOffset
        // Clamps the target between 0 and the duration, or only at 0 while the duration is
        // unknown. Example: position 10000 ms with offset -15000 gives -5000, which becomes 0.
        val duration = player?.player?.duration ?: 0L
        positionToSeekTo = if (duration < 0L) positionToSeekTo.coerceAtLeast(0L) else positionToSeekTo.coerceIn(0L, duration)

        player?.player?.seekTo(positionToSeekTo)
    }

    /**
     * The position is not clamped here. Autoplay only ever sets playWhenReady to true and never
     * clears it.
     */
    override fun seekPlayerTo(positionInMillis: Long, withAutoPlay: Boolean) {
        player?.player?.seekTo(positionInMillis)
        if (withAutoPlay) {
            player?.player?.playWhenReady = true
        }
    }

    /**
     * Функция открывающая полноэкранный режим у ExoPlayer и повороты экрана
     */
    private fun openFullscreenPlayerDialog(degrees: Float = 90f) {
        // Sensor events call this repeatedly, so an already fullscreen player only gets its
        // rotation updated.
        if (!presenter.isExoPlayerFullscreen) {
            player?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                it.rotation = degrees
                context?.let { context ->
                    val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
                        DisplayUtil.getDisplayHeight(context),
                        DisplayUtil.getDisplayWidth(context)
                    )
                    params.gravity = Gravity.CENTER
                    fullScreenPlayerDialog?.addContentView(it, params)
                }
            }
            view?.findViewById<ImageButton>(R.id.exo_fullscreen_button)?.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.video_control_smallscreen_icon))
            hideBottomNavigationBar()
            // The flag is set before show(), so a sensor event arriving meanwhile only updates the
            // rotation.
            presenter.isExoPlayerFullscreen = true
            fullScreenPlayerDialog?.show()
        } else {
            player?.rotation = degrees
        }
    }

    /**
     * Изменяем видимость меню по нижнему краю экрана
     */
    private fun hideBottomNavigationBar() {
        fullScreenPlayerDialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        fullScreenPlayerDialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        // Hides the status and navigation bars and lays the content out behind them. Sticky
        // immersive mode lets a swipe reveal the bars only for a moment.
        fullScreenPlayerDialog?.window?.decorView?.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    )
    }

    /**
     * Убираем все что относилось к полноэкранному режиму:
     *      Разворот изображения
     *      Возвращаем плеер в исходный контейнер
     *      Меняем иконку кнопки полноэкранного режима на проигрывателе
     */
    private fun closeFullscreenPlayerDialog() {
        // Guarded by the flag, so repeated calls from sensor events do nothing once the player is
        // back in the layout.
        if (presenter.isExoPlayerFullscreen) {
            player?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                it.rotation = 0f
                // -1 is MATCH_PARENT for both width and height, so the player fills player_layout
                // again.
                view?.findViewById<FrameLayout>(R.id.player_layout)
                    ?.addView(it, ViewGroup.LayoutParams(-1, -1))
                presenter.isExoPlayerFullscreen = false
                fullScreenPlayerDialog?.dismiss()
                view?.findViewById<ImageButton>(R.id.exo_fullscreen_button)
                    ?.setImageDrawable(
                        ContextCompat.getDrawable(requireContext().applicationContext, R.drawable.video_contro_fullscreen_icon)
                    )
            }
        }
    }

    private fun initAudioFocusHelper() {
        // The safe cast leaves audioManager null when there is no activity, and the helper
        // receives that null.
        audioManager = getLifecycleActivity()?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // Only these three focus changes reach the presenter; any other value, such as a
        // duck-allowed transient loss, is ignored.
        audioFocusHelper = AudioFocusHelper(audioManager, presenter.settings) { focusChange: Int ->
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS -> presenter.onAudioFocusLoss()
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> presenter.onAudioFocusLossTransient()
                AudioManager.AUDIOFOCUS_GAIN -> presenter.onAudioFocusGain()
            }
        }
    }

    override fun requestAudioFocus() {
        audioFocusHelper?.requestAudioFocus()
    }

    override fun abandonAudioFocus() {
        audioFocusHelper?.abandonAudioFocus()
    }

    override fun setRotationSensorListener() {
        sensorManager = getLifecycleActivity()?.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorListener = object : SensorEventListener {
            // -1 means no pose has been handled yet; 0 is upright, 1 is tilted with negative x and
            // 2 is tilted with positive x. Each branch fires only when the pose changes, so a
            // steady stream of events triggers one switch. Readings in the gaps between the ±5
            // bands leave the state as it is.
            var orientation = -1
            override fun onSensorChanged(event: SensorEvent) {
                val valuesX = event.values[0]
                val valuesY = event.values[1]
                // Only reacts while the system auto-rotate setting reads 1. A missing setting
                // defaults to 0, which disables switching.
                if (Settings.System.getInt(context?.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    // Example: x=0.4 and y=9.6 (upright) closes fullscreen; x=-9.5 and y=0.3 opens
                    // it at 270°; x=9.5 and y=0.3 opens it at 90°.
                    if (valuesX < 5 && valuesX > -5 && valuesY > 5 && orientation != 0) {
                        closeFullscreenPlayerDialog()
                        orientation = 0
                    } else if (valuesX < -5 && valuesY < 5 && valuesY > -5 && orientation != 1) {
                        openFullscreenPlayerDialog(270f)
                        orientation = 1
                    } else if (valuesX > 5 && valuesY < 5 && valuesY > -5 && orientation != 2) {
                        openFullscreenPlayerDialog()
                        orientation = 2
                    }
                }
            }

            // Accuracy changes are ignored.
            override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
        }
    }
}
