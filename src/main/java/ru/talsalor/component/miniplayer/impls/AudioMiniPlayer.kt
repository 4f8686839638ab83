/*
 * Shows and drives a mini player for audio by binding its views to a music playback service
 * through a media browser connection. defineMiniPlayer creates the connection, starts it and wires
 * the play/pause button. Playback callbacks then keep the shared mIsAudioPlayerPlays flag and the
 * icon in step with the service, and metadata fills the title texts. A bottom sheet holds the full
 * AudioPlayerFragment. Sliding it fully open fades the compact frame out, and sliding it closed
 * fades the frame back in, resets layout and scroll, and pulses the button.
 * unSubscribeMediaBrowser pairs with the start and releases the connection.
 */
package ru.talsalor.component.miniplayer.impls

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.otaliastudios.nestedscrollcoordinatorlayout.NestedScrollCoordinatorLayout
import java.lang.ref.WeakReference
import ru.talsalor.R
import ru.talsalor.component.audioplayer.AudioPlayerFragment
import ru.talsalor.component.audioplayer.client.MediaBrowserHelper
import ru.talsalor.component.audioplayer.customview.MediaSlider
import ru.talsalor.component.audioplayer.service.MusicService
import ru.talsalor.component.miniplayer.MiniPlayer
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.environment.MiniPlayerLastOpenedItemListener
import ru.talsalor.extension.safeLet

/**
 * Every view is looked up through the weak activity reference, so each step quietly does nothing
 * once the activity is gone.
 */
class AudioMiniPlayer(activityReference: WeakReference<FragmentActivity>) : MiniPlayer(activityReference),
    MiniPlayerLastOpenedItemListener {

    private var itemId: Int? = null
    private var mIsAudioPlayerPlays: Boolean = false
    private var mMediaBrowserHelper: MediaBrowserHelper? = null
    /**
     * Read once on first use; it stays null if the activity was gone at that moment.
     */
    private val mIsTablet: Boolean? by lazy {
        activityReference.get()?.resources?.getBoolean(R.bool.is_tablet)
    }

    companion object {

        /**
         * Single shared player; getInstance keeps the activity reference passed on the first call
         * and ignores later ones.
         */
        private var instance: AudioMiniPlayer? = null

        fun getInstance(activityReference: WeakReference<FragmentActivity>): AudioMiniPlayer {
            if (instance == null)
                instance = AudioMiniPlayer(activityReference)
            return instance!!
        }

        /**
         * Does nothing if no instance was ever created.
         */
        fun hideMiniPlayer() {
            instance?.hideMiniPlayer()
        }

        const val AUDIO_PLAYER_FRAGMENT_TAG = "AUDIO_PLAYER_FRAGMENT_TAG"
    }

    override fun fillMiniPlayerFields(itemModel: ItemViewModel) {

        activityReference.get()?.let {

            initAudioMiniPlayer(it, itemModel)
        }
    }

    /**
     * The icon comes from the last known playback flag, so it matches the service state even when
     * fields are refilled after playback has started.
     */
    private fun initAudioMiniPlayer(activity: FragmentActivity, itemModel: ItemViewModel) {

        // определим каокая должна быть иконка на кнопке когда встаем на паузу
        if (mIsAudioPlayerPlays) {
            activity.findViewById<AppCompatImageButton>(R.id.miniPlayerPlayPauseButton)?.setImageResource(R.drawable.ic_pause_24dp)
        } else {
            activity.findViewById<AppCompatImageButton>(R.id.miniPlayerPlayPauseButton)?.setImageResource(R.drawable.ic_play_arrow_24dp)
        }

        // The background button is hidden while the container, title, progress slider and go-to
        // button are shown. The title gets the item name here, but metadata for audio items later
        // overwrites it.
        activity.findViewById<ImageButton>(R.id.miniPlayerPlayPauseButtonBackground)?.visibility = View.INVISIBLE
        activity.findViewById<FrameLayout>(R.id.miniAudioPlayerContainer)?.visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.miniPlayerTitle)?.visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.miniPlayerTitle)?.text = itemModel.name
        activity.findViewById<MediaSlider>(R.id.miniPlayerProgressBar)?.visibility = View.VISIBLE
        activity.findViewById<ImageButton>(R.id.miniPlayerGoToButton)?.visibility = View.VISIBLE
    }

    /**
     * Besides the base hiding, pauses through the media session, so playback does not go on behind
     * a closed player.
     */
    override fun hideMiniPlayer() {
        super.hideMiniPlayer()
        // ставит на паузу, при закрытии MiniPlayer если она была открыта
        mMediaBrowserHelper?.transportControls?.pause()
    }

    /**
     * Uses whatever controller the helper has at this moment. onConnected performs the same
     * binding once the connection is actually made.
     */
    override fun defineSpecialDataForMiniPlayer() {

        // создадим связку между mediaControl и mediaPlayer
        activityReference.get()?.findViewById<MediaSlider>(R.id.miniPlayerProgressBar)?.setMediaController(mMediaBrowserHelper?.mediaController)


    }

    /**
     * Order matters: the helper must exist before onStart is called on it and before the button's
     * click handler can reach its transport controls. The base setup runs last.
     */
    override fun defineMiniPlayer() {

        defineMediaBrowser()
        subscribeMediaBrowser()

        defineMiniPlayerPlayPauseButton()

        super.defineMiniPlayer()
    }

    /**
     * Clearing the layout's behavior detaches it from coordinator-driven movement, leaving the
     * bottom sheet as the only moving part.
     */
    override fun defineBottomSheetStateListener() {

        val params =
            (activityReference.get()?.findViewById<NestedScrollCoordinatorLayout>(R.id.mini_player_layout)?.layoutParams) as? androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams
        params?.behavior = null

        activityReference.get()?.findViewById<View>(R.id.miniPlayerBottomSheet)?.let {
            val sheetBehavior = BottomSheetBehavior.from(it)
            // Starts collapsed, so onSlide reaches 0.0 on the way back and 1.0 only when the user
            // expands it fully.
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            sheetBehavior.addBottomSheetCallback(object :
                BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {

                    // если плеер закрыли, сохраним эту информацию
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // Saves the user's close only once. Later hides skip the write when the
                        // setting is already true.
                        if (miniPlayerViewModel?.settings?.isUserCloseMiniPlayer() == false)
                            miniPlayerViewModel?.settings?.saveIsUserCloseMiniPlayer(true)
                    }
                }

                // Reacts only at the exact ends of the slide: 1.0 is fully expanded and 0.0 is
                // fully collapsed. Intermediate offsets leave the frame as it is.
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    if (slideOffset == 1.0f)
                        scrollOnTopAnimation()
                    else if (slideOffset == 0.0f)
                        scrollOnBottomAnimation()
                }
            })
        }

        defineMainAudioPlayer()

    }

    /**
     * Fades the compact frame to transparent over 300 ms when the full player is open.
     */
    private fun scrollOnTopAnimation() {

        activityReference.get()?.findViewById<FrameLayout>(R.id.miniPlayerFrame)?.animate()?.alpha(0.0f)?.setDuration(300)
            ?.setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator?) {
                }

                // Made INVISIBLE rather than GONE, so the frame keeps its space in the layout.
                override fun onAnimationEnd(p0: Animator?) {

                    activityReference.get()?.findViewById<FrameLayout>(R.id.miniPlayerFrame)?.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(p0: Animator?) {

                }

                override fun onAnimationStart(p0: Animator?) {

                }

            })
    }

    /**
     * Reverse of the top animation. The frame is made visible at the start so the 300 ms fade-in
     * can be seen.
     */
    private fun scrollOnBottomAnimation() {

        activityReference.get()?.findViewById<FrameLayout>(R.id.miniPlayerFrame)?.animate()?.alpha(1.0f)?.setDuration(300)
            ?.setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator?) {
                }

                // After the fade-in, resets the content margin and scrolls the nested view back to
                // the top. It then pulses the play/pause button to draw attention to it.
                override fun onAnimationEnd(p0: Animator?) {

                    setPaddingForMiniPlayer(0, 0)
                    activityReference.get()?.findViewById<NestedScrollView>(R.id.nestedMiniPlayerScrollView)?.scrollTo(0, 0)
                    createScaleAnimation(activityReference.get()?.findViewById<AppCompatImageButton>(R.id.miniPlayerPlayPauseButton))
                }

                override fun onAnimationCancel(p0: Animator?) {

                }

                override fun onAnimationStart(p0: Animator?) {

                    activityReference.get()?.findViewById<FrameLayout>(R.id.miniPlayerFrame)?.visibility = View.VISIBLE
                }

            })

    }

    /**
     * Runs the X and Y scale animators together so the view grows evenly.
     */
    private fun createScaleAnimation(view: View?) {

        val scaleAnimationSet = AnimatorSet()
        val xAxisAnimation = createScaleAxisAnimation(view, "scaleX")
        val yAxisAnimation = createScaleAxisAnimation(view, "scaleY")

        scaleAnimationSet.playTogether(
            xAxisAnimation,
            yAxisAnimation
        )
        scaleAnimationSet.start()
    }

    private fun createScaleAxisAnimation(
        view: View?,
        propertyName: String
    ): ObjectAnimator {

        // With a single value, the start is the view's current scale. One reverse repeat grows it
        // to 1.2 over 1000 ms and then returns it over another 1000 ms, so 2 s in total.
        val objectAnimator = ObjectAnimator.ofFloat(view, propertyName, 1.2f)
        objectAnimator.duration = 1000
        objectAnimator.repeatCount = 1
        objectAnimator.repeatMode = ObjectAnimator.REVERSE
        return objectAnimator
    }

    /**
     * Converts dp to pixels and adds the status bar height to the top margin only.
     */
    private fun setPaddingForMiniPlayer(paddingInDp: Int, heightStatusBar: Int) {

        activityReference.get()?.let { activity ->
            val scale = activity.resources.displayMetrics.density
            // Adding 0.5 rounds to the nearest pixel. For example, 16 dp at density 2.0 gives
            // 32.5, which becomes 32, plus the status bar height. The only call passes 0 and 0,
            // giving a top margin of 0.
            val dpAsPixels = (paddingInDp * scale + 0.5f).toInt() + heightStatusBar
            val params =
                activity.findViewById<LinearLayout>(R.id.linearLayoutMainContent)?.layoutParams as ViewGroup.MarginLayoutParams?
            // на планшете (или если это неизвестно) оставляем боковые отступы
            if (mIsTablet != false) {
                params?.setMargins(
                    activity.resources.getDimensionPixelSize(R.dimen.audio_player_linear_layout_margin),
                    dpAsPixels,
                    activity.resources.getDimensionPixelSize(R.dimen.audio_player_linear_layout_margin),
                    activity.resources.getDimensionPixelSize(R.dimen.audio_player_linear_layout_margin)
                )
            } else {
                params?.setMargins(0, dpAsPixels, 0, 0)
            }

            activity.findViewById<LinearLayout>(R.id.linearLayoutMainContent)?.layoutParams = params
        }
    }

    /**
     * Adds the full player fragment only when none with this tag exists, so repeated setup does
     * not stack copies. It opens the last item id stored for the last item type.
     */
    private fun defineMainAudioPlayer() {
        // создание mainAudioPlayer;
        safeLet(activityReference.get(), miniPlayerViewModel?.settings) { activity, settings ->
            if (activity.supportFragmentManager.findFragmentByTag(
                    AUDIO_PLAYER_FRAGMENT_TAG
                ) == null
            ) {
                val audioPlayerFragment =
                    AudioPlayerFragment.createInstance(
                        settings.getLastOpenedItemIdForType(
                            settings.lastItemType
                        )
                    )
                // Allowing state loss lets this commit go through even after the activity state is
                // saved, but such a commit may not survive a restore.
                activity.supportFragmentManager.beginTransaction().replace(
                    R.id.miniAudioPlayerContainer,
                    audioPlayerFragment,
                    AUDIO_PLAYER_FRAGMENT_TAG
                ).commitAllowingStateLoss()
            }
        }
    }

    private fun defineMiniPlayerPlayPauseButton() {
        // Toggles on the cached flag, which the playback callback updates. A tap before any state
        // arrives therefore sends play.
        activityReference.get()?.findViewById<AppCompatImageButton>(R.id.miniPlayerPlayPauseButton)?.setOnClickListener {
            if (mIsAudioPlayerPlays) {
                mMediaBrowserHelper?.transportControls?.pause()

            } else {
                // When the tracking library is initialised, records a Listen_book event with
                // itemId before starting playback.
                if (io.jaldafen.android.Carrot.isInit()) {

                    io.jaldafen.android.Carrot.trackEvent("Listen_book", "{ \"itemId\" : $itemId }")

                }
                mMediaBrowserHelper?.transportControls?.play()
            }
        }
    }

    /**
     * Creates the helper only once and registers the state listener on it. Later calls keep the
     * existing connection.
     */
    private fun defineMediaBrowser() {
        if (mMediaBrowserHelper == null) {
            when (val activity = activityReference.get()) {
                is FragmentActivity -> {
                    // Uses the application context, so the connection does not hold the activity
                    // itself.
                    mMediaBrowserHelper =
                        MediaBrowserConnection(activity.applicationContext)
                    mMediaBrowserHelper!!.registerCallback(
                        MediaBrowserMiniPlayerListener()
                    )
                }
            }
        }
    }

    private inner class MediaBrowserConnection(mContext: Context) :
        MediaBrowserHelper(mContext, MusicService::class.java),
        MiniPlayerLastOpenedItemListener {

        /**
         * Binds the progress slider to the session's controller once the browser is connected.
         */
        override fun onConnected(mediaController: MediaControllerCompat) {

            // создадим связку между mediaControl и mediaPlayer
            activityReference.get()?.findViewById<MediaSlider>(R.id.miniPlayerProgressBar)?.setMediaController(mediaController)
        }

        override fun onChildrenLoaded(
            parentId: String,
            children: MutableList<MediaBrowserCompat.MediaItem>
        ) {
            super.onChildrenLoaded(parentId, children)
        }

        override fun miniPlayerLastOpenedItemIsUpdate(itemType: ItemType) {
            when (itemType) {
                ItemType.AUDIO -> {

                }
                else -> {}
            }
        }
    }

    /**
     * Sets the flag right away instead of waiting for the paused state from the callback.
     */
    override fun stopMiniPlayer() {
        mMediaBrowserHelper?.transportControls?.pause()
        mIsAudioPlayerPlays = false

    }

    override fun miniPlayerLastOpenedItemIsUpdate(itemType: ItemType) {
    }

    /**
     * Receives controller callbacks from the helper and mirrors them into the shared flag and the
     * views.
     */
    inner class MediaBrowserMiniPlayerListener :
        MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {

            // A null state counts as not playing. Buffering or paused states also count as not
            // playing.
            mIsAudioPlayerPlays = state != null && state.state == PlaybackStateCompat.STATE_PLAYING
            setPlayPauseIcon()
        }

        private fun setPlayPauseIcon() {
            activityReference.get()?.let {

                if (mIsAudioPlayerPlays) {
                    it.findViewById<AppCompatImageButton>(R.id.miniPlayerPlayPauseButton)?.setImageResource(R.drawable.ic_pause_24dp)
                } else {
                    it.findViewById<AppCompatImageButton>(R.id.miniPlayerPlayPauseButton)?.setImageResource(R.drawable.ic_play_arrow_24dp)
                }
            }
        }


        /**
         * Only for audio items: the subtitle gets the track title and the main title gets the
         * artist, replacing the item name set in initAudioMiniPlayer.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {


            if (metadata == null) {
                return
            }

            // если это аудио, ставим заголовок трека
            if (miniPlayerViewModel?.settings?.lastItemType == ItemType.AUDIO) {

                activityReference.get()?.findViewById<TextView>(R.id.miniPlayerSubTitle)?.text =
                    metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)

                activityReference.get()?.findViewById<TextView>(R.id.miniPlayerTitle)?.text =
                    metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
            }
        }

        override fun onSessionDestroyed() {
            super.onSessionDestroyed()
        }

        override fun onQueueChanged(queue: MutableList<MediaSessionCompat.QueueItem>?) {
            super.onQueueChanged(queue)
        }
    }

    /**
     * Detaches the slider before stopping the helper. This is the counterpart of
     * subscribeMediaBrowser, and the helper is kept, so a later onStart can reuse it.
     */
    fun unSubscribeMediaBrowser() {
        activityReference.get()?.findViewById<MediaSlider>(R.id.miniPlayerProgressBar)?.disconnectController()
        mMediaBrowserHelper?.onStop()
    }

    /**
     * Does nothing until defineMediaBrowser has created the helper.
     */
    private fun subscribeMediaBrowser() {
        mMediaBrowserHelper?.onStart()
    }
}
