/*
 * Shows a player screen for one audio item whose id comes from the fragment arguments. The view
 * model is asked for that item, and each item it emits loads a cover image, initializes
 * MusicLibrary, rebuilds the track list and saves the id. Playback runs through a
 * MediaBrowserHelper connected to MusicService. Its connection subclass binds the slider to the
 * controller and fills the queue. Its callback listener keeps the play/pause icon, speed label and
 * highlighted track in step with the session, and applies saved listening progress once. The
 * helper and the volume receiver follow onStart/onStop, so the helper must be created in
 * onViewCreated before onStart runs.
 */
package ru.talsalor.component.audioplayer

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import es.claucookie.miniequalizerlibrary.EqualizerView

import io.jaldafen.android.Carrot

import java.util.Locale

import org.jetbrains.anko.find
import org.jetbrains.anko.textColor
import org.koin.androidx.viewmodel.ext.android.viewModel

import ru.talsalor.R
import ru.talsalor.extension.getLifecycleActivity
import ru.talsalor.component.audioplayer.abstracts.AdapterImplHighLight
import ru.talsalor.component.audioplayer.client.MediaBrowserHelper
import ru.talsalor.component.audioplayer.customview.MediaSlider
import ru.talsalor.component.audioplayer.service.MusicService
import ru.talsalor.component.audioplayer.service.contentcatalogs.MusicLibrary
import ru.talsalor.component.audioplayer.service.notifications.MediaNotificationManager
import ru.talsalor.data.model.db.FileDbModel
import ru.talsalor.data.model.domain.ImageModel
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.extension.addTo
import ru.talsalor.extension.convertMillisToTimeString
import ru.talsalor.extension.load
import ru.talsalor.extension.updateMarginLayoutParams
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.other.util.ColorUtil
import ru.talsalor.other.util.DebugUtil

class AudioPlayerFragment : Fragment() {

    /**
     * Created in onViewCreated, so it is null before then and every use is null-safe. Its
     * onStart/onStop are driven from the fragment's onStart/onStop.
     */
    var mMediaBrowserHelper: MediaBrowserHelper? = null
    /**
     * Rebuilt by definePlayList on each item emission. Its selectedItems list holds the row views
     * currently marked as playing; the highlight helpers and the listener read that list and clear
     * it.
     */
    var mTracksAdapter: AdapterImplHighLight<FileDbModel>? = null
    /**
     * Written only in onPlaybackStateChanged and true only for STATE_PLAYING. The play/pause
     * button uses it to choose between pause and play.
     */
    private var mIsAudioPlayerPlays = false

    private val audioPlayerViewModel: AudioPlayerViewModel by viewModel()
    private val disposableManager = DisposableManager()
    /**
     * Falls back to -1 when there are no arguments or the key is absent; createInstance is the
     * path that sets it.
     */
    private val itemId by lazy {
        arguments?.getInt(ITEM_ID_BUNDLE, -1) ?: -1
    }
    /**
     * A new receiver is made on every onStart and unregistered in onStop.
     */
    private var mVolumeReceiver: BroadcastReceiver? = null
    /**
     * Last item delivered by liveItemModel; syncAllMediaPlayers does nothing while it is still
     * null.
     */
    private var mCurrentItemModel: ItemViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The request is started before the layout exists; its result arrives through
        // liveItemModel, which onViewCreated observes.
        audioPlayerViewModel.getItemById(itemId)

        return inflater.inflate(R.layout.fragment_audio_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner, so emissions stop when the view is destroyed. LiveData
        // delivers only after the owner is started, so this block runs after the rest of
        // onViewCreated.
        audioPlayerViewModel.liveItemModel.observe(
            viewLifecycleOwner, {
                it?.let { item ->

                    mCurrentItemModel = item

                    val cl = requireView().findViewById<ConstraintLayout>(R.id.audioPlayerMainContent)
                    val image = cl.findViewById<ImageView>(R.id.itemAudioImage)

                    // Takes the widest image that still fits the layout limit; with no match, load
                    // gets an empty string and the placeholder below is set.
                    val img = checkImageForAudioBook(item.images)?.url ?: ""

                    image.load(img) {
                        placeholder(R.drawable.shape_download_btn)
                    }

                    // MusicLibrary must hold the item before playback can use its files; its
                    // itemId is the value compared when the next player screen opens.
                    MusicLibrary.initMusicLibrary(item)
                    definePlayList(item.files)

                    // The label is upper-cased in the default locale and prefixed with the file
                    // count, so 12 files and a label of "tracks" give "12 TRACKS".
                    val tracksLabel = requireContext().resources.getString(R.string.card_audio_5_tracks).uppercase(Locale.getDefault())
                    val playlistTitle = "${item.files.size} $tracksLabel"

                    requireView().findViewById<TextView>(R.id.playListTitle).text = playlistTitle
                    audioPlayerViewModel.settings.savePreviousItemId(itemId)
                }
            }
        )

        // The helper must exist before onStart calls mMediaBrowserHelper.onStart.
        defineMediaBrowser()

        // The observer above has not run yet, so MusicLibrary.itemId still names the item loaded
        // earlier. If that is a different item, its playback is stopped.
        if (itemId != MusicLibrary.itemId) {
            mMediaBrowserHelper?.transportControls?.stop()
        }

        defineReplayForwardButton()
        definePlayPauseButton()
        defineVolumeSeekBar()
        defineSpeedPlaybackValue()
        defineBookImage()
    }

    /**
     * Sorts images by width, largest first, and returns the first one no wider than the max-width
     * dimension. The result is the widest image that fits. Example: widths 1200, 800 and 400 with
     * a limit of 900 return the 800 image. A null or empty list, or every image being too wide,
     * returns null. The return inside forEachIndexed leaves the whole function.
     */
    private fun checkImageForAudioBook(list: List<ImageModel>?): ImageModel? {
        val refactorList = list?.sortedByDescending { imageModel ->
            imageModel.width
        } ?: listOf()
        refactorList.forEachIndexed { index, imageModel ->
            if (imageModel.width <= requireContext().resources.getDimensionPixelSize(R.dimen.item_detail_main_content_image_max_width)) {
                return refactorList[index]
            }
        }
        return null
    }

    /**
     * Swaps the horizontal margins of the main layout between the landscape and default
     * dimensions. The two middle arguments are always 0.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requireView().findViewById<View>(R.id.linearLayoutMainContent).updateMarginLayoutParams(
                requireContext().resources.getDimensionPixelSize(R.dimen.audio_player_linear_layout_margin_land),
                0,
                requireContext().resources.getDimensionPixelSize(R.dimen.audio_player_linear_layout_margin_land),
                0
            )
        } else {
            requireView().findViewById<View>(R.id.linearLayoutMainContent).updateMarginLayoutParams(
                requireContext().resources.getDimensionPixelSize(R.dimen.audio_player_linear_layout_margin),
                0,
                requireContext().resources.getDimensionPixelSize(R.dimen.audio_player_linear_layout_margin),
                0
            )
        }
    }

    /**
     * Uses the application context, so the browser connection is not tied to the activity
     * instance. The !! throws if the fragment has no activity.
     */
    private fun defineMediaBrowser() {
        mMediaBrowserHelper = MediaBrowserConnection(getLifecycleActivity()!!.applicationContext)
        mMediaBrowserHelper?.registerCallback(MediaBrowserListener())
    }

    private fun defineReplayForwardButton() {
        requireView().findViewById<ImageButton>(R.id.replayButton).setOnClickListener {
            // The slider value is in milliseconds, so this jumps back 15 seconds. With the slider
            // at 60000 it calls seekTo(45000); the forward button below gives 75000.
            mMediaBrowserHelper?.transportControls?.seekTo((requireView().findViewById<MediaSlider>(R.id.audioPlayerSeekBar).value - 15000).toLong())
        }

        requireView().findViewById<ImageButton>(R.id.forwardButton).setOnClickListener {
            mMediaBrowserHelper?.transportControls?.seekTo((requireView().findViewById<MediaSlider>(R.id.audioPlayerSeekBar).value + 15000).toLong())
        }
    }

    /**
     * Chooses the action from the last reported state, not from the icon. Starting playback also
     * records an analytics event with the item id, but only once Carrot is initialized.
     */
    private fun definePlayPauseButton() {
        requireView().findViewById<ImageButton>(R.id.playPauseButton).setOnClickListener {
            if (mIsAudioPlayerPlays) mMediaBrowserHelper?.transportControls?.pause()
            else {
                if (Carrot.isInit()) {
                    Carrot.trackEvent("Listen_book", "{ \"itemId\" : $itemId }")
                }
                mMediaBrowserHelper?.transportControls?.play()
            }
        }
    }

    private fun defineVolumeSeekBar() {
        defineVolumeSeekBarDimension()
        requireView().findViewById<SeekBar>(R.id.volumeSeekBar).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // nothing
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // nothing
                }

                // Volume is applied only when the finger is released, not while dragging. The flag
                // 1 is AudioManager.FLAG_SHOW_UI, and a null seek bar sets volume 0.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    mMediaBrowserHelper?.mediaController?.setVolumeTo(seekBar?.progress ?: 0, 1)
                }
            }
        )
    }

    /**
     * Keeps the seek bar in step with volume changes made elsewhere, such as hardware keys. It
     * listens for the system volume-changed broadcast and for ringer mode changes.
     */
    private fun defineVolumeReceiver() {
        val audioManager = requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val filter = IntentFilter(VOLUME_CHANGED_ACTION)
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION)
        mVolumeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Without the extra, the music stream is read. The seek bar shows only the music
                // stream's volume, so broadcasts naming other streams are ignored.
                val streamType = intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, AudioManager.STREAM_MUSIC)
                if (streamType != AudioManager.STREAM_MUSIC) return
                // Reads the current volume rather than trusting extras. The view may already be
                // gone, so the update is skipped then.
                val progress = audioManager.getStreamVolume(streamType)
                view?.findViewById<SeekBar>(R.id.volumeSeekBar)?.progress = progress
            }
        }

        // If there is no lifecycle activity, nothing is registered, and the unregister call in
        // onStop then fails and is caught there.
        getLifecycleActivity()?.registerReceiver(mVolumeReceiver, filter)
    }

    /**
     * Range and position are in stream volume steps, not percent. A max of 15 and a current level
     * of 7 put the thumb at 7 of 15.
     */
    private fun defineVolumeSeekBarDimension() {
        val audioManager = requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Get the max and current volume of the music stream
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // Set the initial volume of the SeekBar
        requireView().findViewById<SeekBar>(R.id.volumeSeekBar).max = maxVolume
        requireView().findViewById<SeekBar>(R.id.volumeSeekBar).progress = currentVolume
    }

    /**
     * Speed control is offered only from API 23 (M); below that the label is hidden. Each tap
     * moves one step through the cycle 1x, 1.25x, 1.5x, 1.75x, 2x and back to 1x. It sends the
     * custom action for the next rate and sets the label at once. The current rate is found by
     * comparing the shown text with the string resources, so text matching none of them makes the
     * tap do nothing. setSpeedRate later rewrites the label from the real playback state.
     */
    private fun defineSpeedPlaybackValue() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireView().findViewById<TextView>(R.id.speedText).setOnClickListener {
                val speedText = requireView().findViewById<TextView>(R.id.speedText).text
                when (speedText) {
                    getString(R.string.audio_player_speed_rate_1x) -> {
                        mMediaBrowserHelper?.transportControls?.sendCustomAction("speed_rate_1_25x", null)
                        requireView().findViewById<TextView>(R.id.speedText).text =
                            getString(R.string.audio_player_speed_rate_1_25x)
                    }
                    getString(R.string.audio_player_speed_rate_1_25x) -> {
                        mMediaBrowserHelper?.transportControls?.sendCustomAction("speed_rate_1_5x", null)
                        requireView().findViewById<TextView>(R.id.speedText).text =
                            getString(R.string.audio_player_speed_rate_1_5x)
                    }
                    getString(R.string.audio_player_speed_rate_1_5x) -> {
                        mMediaBrowserHelper?.transportControls?.sendCustomAction("speed_rate_1_75x", null)
                        requireView().findViewById<TextView>(R.id.speedText).text =
                            getString(R.string.audio_player_speed_rate_1_75x)
                    }
                    getString(R.string.audio_player_speed_rate_1_75x) -> {
                        mMediaBrowserHelper?.transportControls?.sendCustomAction("speed_rate_2x", null)
                        requireView().findViewById<TextView>(R.id.speedText).text =
                            getString(R.string.audio_player_speed_rate_2x)
                    }
                    getString(R.string.audio_player_speed_rate_2x) -> {
                        mMediaBrowserHelper?.transportControls?.sendCustomAction("speed_rate_1x", null)
                        requireView().findViewById<TextView>(R.id.speedText).text =
                            getString(R.string.audio_player_speed_rate_1x)
                    }
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.speedText).visibility = View.GONE
        }
    }

    /**
     * Builds the track list from the item's files. A row's number is its list index plus one,
     * found with indexOf, so equal entries all show the first match's number. Duration is in
     * seconds and is shown as milliseconds: 125 becomes 125000, shown as a time string.
     */
    private fun definePlayList(songs: List<FileDbModel>) {
        mTracksAdapter = AdapterImplHighLight(
            items = songs,
            layoutResId = R.layout.item_audio_play_list,
            emptyLayoutResId = R.layout.item_audio_play_list,
            bindHolder = { itemView, audioItem -> with(itemView) {
                findViewById<TextView>(R.id.numberPlay).text =
                    getString(R.string.audio_player_number_track, songs.indexOf(audioItem) + 1)
                findViewById<TextView>(R.id.textPlay).text = audioItem.title
                findViewById<TextView>(R.id.timePlay).text = (audioItem.duration * 1000).convertMillisToTimeString()
            } },
            itemClick = { audioItem, itemView -> with(audioItem) {
                val bundle = Bundle()
                bundle.putString("CUSTOM_ACTION_SERVICE_BUNDLE_ID", this.name)
                // The position is the index of the file whose first component equals this file's
                // id, or -1 if none does. The service receives it with the file name in the
                // "go_to" action.
                bundle.putInt("CUSTOM_ACTION_SERVICE_BUNDLE_POSITION", songs.map { (fileId) -> fileId }.indexOf(this.id))
                mMediaBrowserHelper?.transportControls?.sendCustomAction("go_to", bundle)
                // Marks the tapped row so the listener can highlight it and start or stop its
                // equalizer.
                mTracksAdapter?.addSelectedItem(itemView)
            } }
        )
        requireView().findViewById<RecyclerView>(R.id.playListRecyclerView).apply {
            adapter = mTracksAdapter
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(
                DividerItemDecoration(this.context, (layoutManager as LinearLayoutManager).orientation)
            )
            // The list does no nested scrolling of its own.
            ViewCompat.setNestedScrollingEnabled(this, false)
        }
    }

    /**
     * Resets every marked row: grey text, hidden equalizer, visible number. It then empties
     * selectedItems so only the next marked row counts as playing. Nothing happens without a view
     * or an adapter.
     */
    private fun setNotPlayingRecyclerViewCellInvisible() {
        view?.findViewById<RecyclerView>(R.id.playListRecyclerView)?.let {
            if (mTracksAdapter == null) return@let
            if (mTracksAdapter?.selectedItems?.isNotEmpty() == true) {
                mTracksAdapter?.selectedItems?.forEach { itemView ->

                    itemView.findViewById<TextView>(R.id.numberPlay)
                        ?.textColor = ContextCompat.getColor(requireContext(), R.color.grey_light)
                    itemView.findViewById<TextView>(R.id.textPlay)
                        ?.textColor = ContextCompat.getColor(requireContext(), R.color.grey_light)
                    itemView.findViewById<TextView>(R.id.timePlay)
                        ?.textColor = ContextCompat.getColor(requireContext(), R.color.grey_light)

                    itemView.findViewById<EqualizerView>(R.id.equalizerView)
                        ?.visibility = View.INVISIBLE

                    itemView.findViewById<TextView>(R.id.numberPlay)
                        ?.visibility = View.VISIBLE
                }
                mTracksAdapter?.selectedItems?.clear()
            }
        }
    }

    /**
     * Highlights one row: text in the theme's colorOnSurface, animated equalizer shown in place of
     * the track number. A null row, a missing view or a missing context skips the matching steps.
     */
    private fun setPlayingRecyclerViewCellVisible(itemView: View?) {
        view?.findViewById<RecyclerView>(R.id.playListRecyclerView)?.let {
            if (itemView != null) {
                context?.let { ColorUtil.getAttrColor(it, R.attr.colorOnSurface) }?.let {
                    itemView.findViewById<TextView>(R.id.numberPlay)
                        ?.textColor = it
                    itemView.findViewById<TextView>(R.id.textPlay)
                        ?.textColor = it
                    itemView.findViewById<TextView>(R.id.timePlay)
                        ?.textColor = it
                }
                itemView.findViewById<EqualizerView>(R.id.equalizerView)
                    ?.visibility = View.VISIBLE
                itemView.findViewById<EqualizerView>(R.id.equalizerView)
                    ?.animateBars()
                itemView.findViewById<TextView>(R.id.numberPlay)
                    ?.visibility = View.INVISIBLE
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // A fresh receiver is registered on each start to match the unregister in onStop.
        defineVolumeReceiver()
        mMediaBrowserHelper?.onStart()
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onStop() {
        super.onStop()

        // The slider is detached from the controller before the helper stops, so it no longer
        // follows the session while the screen is stopped.
        requireView().findViewById<MediaSlider>(R.id.audioPlayerSeekBar).disconnectController()
        mMediaBrowserHelper?.onStop()

        // unregisterReceiver throws for a receiver that was never registered; the error is only
        // logged.
        try {
            requireActivity().unregisterReceiver(mVolumeReceiver)
        } catch (e: Exception) {
            Log.d("VOLUME", "Unregistered receiver: ${e.message}")
        }
    }

    private fun defineBookImage() {
    }

    /**
     * Подключение к сервису воспроизведения: связывает слайдер с контроллером и заполняет очередь композиций.
     */
    private inner class MediaBrowserConnection(context: Context) :
        MediaBrowserHelper(context, MusicService::class.java) {

        /**
         * Binds the seek slider to the new controller so it can track position; skipped if the
         * view is gone.
         */
        override fun onConnected(mediaController: MediaControllerCompat) {
            view?.findViewById<MediaSlider>(R.id.audioPlayerSeekBar)?.setMediaController(
                mediaController
            )
        }

        /**
         * Adds the loaded children to the queue only when it is null or empty (the != false test
         * covers both), so reconnecting does not duplicate tracks. prepare is sent whether or not
         * items were added.
         */
        override fun onChildrenLoaded(
            parentId: String,
            children: List<MediaBrowserCompat.MediaItem>
        ) {
            super.onChildrenLoaded(parentId, children)

            mediaController?.let { mediaController ->

                if (mediaController.queue?.isEmpty() != false) {
                    for (mediaItem in children) {
                        mediaController.addQueueItem(mediaItem.description)
                    }
                }

                mediaController.transportControls.prepare()
            }
        }
    }

    /**
     * Выполнять действия при изменении состояния воспроизведения и метаданных композиции.
     */
    private inner class MediaBrowserListener : MediaControllerCompat.Callback() {

        override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
            // A null state counts as not playing.
            mIsAudioPlayerPlays = playbackState != null && playbackState.state == PlaybackStateCompat.STATE_PLAYING
            setPlayPauseIcon()
            setSpeedRate(playbackState)

            // On pause or stop, the equalizer bars of the first marked row are frozen.
            if (playbackState?.state == PlaybackStateCompat.STATE_PAUSED || playbackState?.state == PlaybackStateCompat.STATE_STOPPED) {
                mTracksAdapter?.let {
                    if (it.selectedItems.isNotEmpty()) {
                        val equalizerView = it.selectedItems.first()
                            .find<EqualizerView>(ru.talsalor.sberbankvip.R.id.equalizerView)
                        equalizerView.stopBars()
                    }
                }
            }

            // A last item id of -1 removes the player notification. The context check keeps
            // requireContext from throwing after detachment.
            if (audioPlayerViewModel.settings.lastItemId == -1 && context != null) {
                cancelNotification(requireContext(), MediaNotificationManager.NOTIFICATION_ID)
            }
        }

        fun cancelNotification(ctx: Context, notifyId: Int) {
            val notificationManager =
                ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notifyId)
        }

        /**
         * Switches the button icon to match the state. When playing, it re-highlights the first
         * marked row; otherwise it freezes that row's bars. getLifecycleActivity()!! throws if the
         * fragment is detached.
         */
        private fun setPlayPauseIcon() {
            if (mIsAudioPlayerPlays) {
                view?.findViewById<ImageButton>(R.id.playPauseButton)?.setImageDrawable(
                    ContextCompat.getDrawable(
                        getLifecycleActivity()!!,
                        R.drawable.ic_pause_circle_filled
                    )
                )
                if (mTracksAdapter?.selectedItems?.isNotEmpty() == true) {
                    setPlayingRecyclerViewCellVisible(
                        itemView = mTracksAdapter?.selectedItems?.first()
                    )
                }

            } else {
                view?.findViewById<ImageButton>(R.id.playPauseButton)?.setImageDrawable(
                    ContextCompat.getDrawable(
                        getLifecycleActivity()!!,
                        R.drawable.ic_play_circle_filled
                    )
                )
                if (mTracksAdapter?.selectedItems?.isNotEmpty() == true) {
                    val equalizerView =
                        mTracksAdapter?.selectedItems?.first()
                            ?.find<EqualizerView>(ru.talsalor.sberbankvip.R.id.equalizerView)
                    equalizerView?.stopBars()
                }
            }
        }

        /**
         * Uses exact float equality with the five supported rates. Any other speed or a null state
         * leaves the label unchanged.
         */
        private fun setSpeedRate(playbackState: PlaybackStateCompat?) {
            if (playbackState?.playbackSpeed == 1F) {
                view?.findViewById<TextView>(R.id.speedText)?.text =
                    getString(R.string.audio_player_speed_rate_1x)
            } else if (playbackState?.playbackSpeed == 1.25F) {
                view?.findViewById<TextView>(R.id.speedText)?.text =
                    getString(R.string.audio_player_speed_rate_1_25x)
            } else if (playbackState?.playbackSpeed == 1.5F) {
                view?.findViewById<TextView>(R.id.speedText)?.text =
                    getString(R.string.audio_player_speed_rate_1_5x)
            } else if (playbackState?.playbackSpeed == 1.75F) {
                view?.findViewById<TextView>(R.id.speedText)?.text =
                    getString(R.string.audio_player_speed_rate_1_75x)
            } else if (playbackState?.playbackSpeed == 2F) {
                view?.findViewById<TextView>(R.id.speedText)?.text =
                    getString(R.string.audio_player_speed_rate_2x)
            }
        }

        /**
         * Runs on each track change. It saves the track index, shows duration and title, moves the
         * highlight to the playing row, then looks up stored progress to sync the position once.
         */
        override fun onMetadataChanged(mediaMetadata: MediaMetadataCompat?) {
            if (mediaMetadata == null) return

            (mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)?.toInt() ?: 0).let {
                // A media id of -1 is saved as position 0, and a missing id also gives 0.
                audioPlayerViewModel.settings.saveAudioFilePosition(
                    if (it == -1) 0 else it
                )
            }
            view?.findViewById<ConstraintLayout>(R.id.audioPlayerMainContent)?.let { cl ->
                cl.findViewById<TextView>(R.id.allTimeAudioSeekBar)
                    ?.text = mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION).toFloat().convertMillisToTimeString()
                cl.findViewById<TextView>(R.id.titleAudioChapter)
                    ?.text = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
            }
            val indexOfCurrentPlayingAudio = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)?.toInt() ?: 0
            setNotPlayingRecyclerViewCellInvisible()
            view?.findViewById<RecyclerView>(R.id.playListRecyclerView)?.let {
                // The media id is used as an adapter position. A row that is not laid out returns
                // no holder, so it is not highlighted.
                it.findViewHolderForAdapterPosition(indexOfCurrentPlayingAudio)?.let { viewHolder ->
                    mTracksAdapter?.addSelectedItem(viewHolder.itemView)
                    setPlayingRecyclerViewCellVisible(itemView = viewHolder.itemView)

                    // A track that changed while paused is highlighted with its bars frozen.
                    if (!mIsAudioPlayerPlays) {
                        viewHolder.itemView.findViewById<EqualizerView>(R.id.equalizerView)
                            ?.stopBars()
                    }
                }
            }

            // Used when no stored progress exists or the lookup fails: this item, audio type,
            // default chapter and location.
            val emptyItemProgress = ItemProgressModel(itemId, ItemType.AUDIO.value)

            // Only the first stored progress entry is used. Both the error and completion paths
            // dispose every subscription held by disposableManager.
            audioPlayerViewModel.progressInteractor
                .getProgressForAudioItem(itemId)
                .subscribe(
                    { list ->
                        if (list.isNotEmpty()) {
                            val item = list.firstOrNull() ?: return@subscribe
                            syncAllMediaPlayers(item)
                        } else {
                            syncAllMediaPlayers(emptyItemProgress)
                        }
                    },
                    { e ->
                        DebugUtil.printStackTrace(e)
                        syncAllMediaPlayers(emptyItemProgress)
                        disposableManager.dispose()
                    },
                    {
                        disposableManager.dispose()
                    }
                )
                .addTo(disposableManager)
        }

        /**
         * Applies saved progress only when the item is loaded, the settings flag shows no sync
         * yet, and the progress belongs to this item. Location is in seconds and is truncated to
         * whole seconds before becoming milliseconds: 90.7 gives 90000. The chapter is sent as
         * both the id string and the position. Setting the flag afterwards makes later metadata
         * changes skip this.
         */
        private fun syncAllMediaPlayers(itemProgressModel: ItemProgressModel) {
            if (mCurrentItemModel != null && !audioPlayerViewModel.settings.isAudioPlayerPositionSynced
                && itemId == itemProgressModel.itemId
            ) {
                val index = itemProgressModel.chapter
                val bundle = Bundle()
                bundle.putString("CUSTOM_ACTION_SERVICE_BUNDLE_ID", itemProgressModel.chapter.toString())
                bundle.putInt("CUSTOM_ACTION_SERVICE_BUNDLE_POSITION", index)
                bundle.putInt(
                    "CUSTOM_ACTION_SERVICE_BUNDLE_SEEK_POSITION",
                    itemProgressModel.location.toInt() * 1000
                )
                mMediaBrowserHelper?.transportControls?.sendCustomAction(
                    "sync_mini_and_full_player",
                    bundle
                )
                audioPlayerViewModel.settings.isAudioPlayerPositionSynced = true
            }
        }

        override fun onSessionDestroyed() {
            super.onSessionDestroyed()
        }

        override fun onQueueChanged(queue: MutableList<MediaSessionCompat.QueueItem>?) {
            super.onQueueChanged(queue)
        }
    }

    companion object {

        private const val ITEM_ID_BUNDLE = "item_id_bundle"
        /**
         * Platform extra naming the audio stream in volume broadcasts; the receiver reads it to
         * ignore other streams.
         */
        private const val EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE"
        /**
         * System broadcast action sent when a stream volume changes.
         */
        private const val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"

        /**
         * Puts the item id in the arguments under ITEM_ID_BUNDLE, which the lazy itemId reads
         * back.
         */
        fun createInstance(itemId: Int): AudioPlayerFragment {
            val bundle = Bundle()
            bundle.putInt(ITEM_ID_BUNDLE, itemId)
            val fragment = AudioPlayerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
