/*
 * Runs a media browser service that exposes a MediaSessionCompat, passes transport controls
 * through MediaSessionCallback to a PlayerAdapter, and reacts to player state changes through
 * MediaPlayerListener to move the service into and out of the foreground. The queue state
 * (playlist, queueIndex, preparedMedia) lives in the callback. The foreground flag and the
 * progress subscription live on the service and are shared by all three classes. onCreate must
 * build the callback before the adapter, because the adapter receives it. Progress tracking starts
 * at creation, restarts on play, and stops on pause, stop, task removal and destroy.
 */
package ru.talsalor.component.audioplayer.service

import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import org.koin.android.ext.android.inject

import ru.talsalor.component.audioplayer.service.audioprogressmanager.BaseAudioPlayerProgressManager
import ru.talsalor.component.audioplayer.service.contentcatalogs.MusicLibrary
import ru.talsalor.component.audioplayer.service.notifications.MediaNotificationManager
import ru.talsalor.component.audioplayer.service.players.MediaPlayerAdapter
import ru.talsalor.domain.interactors.interfaces.StatisticsInteractor
import ru.talsalor.environment.Settings
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.other.util.DebugUtil

class MusicService : MediaBrowserServiceCompat() {

    companion object {
        /**
         * Bundle keys read by the go_to and sync_mini_and_full_player custom actions for the queue
         * index and the seek position.
         */
        const val CUSTOM_ACTION_SERVICE_BUNDLE_POSITION = "CUSTOM_ACTION_SERVICE_BUNDLE_POSITION"
        const val CUSTOM_ACTION_SERVICE_BUNDLE_SEEK_POSITION = "CUSTOM_ACTION_SERVICE_BUNDLE_SEEK_POSITION"

        /**
         * Action strings matched in onCustomAction; each speed action sets one fixed rate on the
         * adapter.
         */
        const val CUSTOM_ACTION_SPEED_RATE_1_25x = "speed_rate_1_25x"
        const val CUSTOM_ACTION_SPEED_RATE_1_5x = "speed_rate_1_5x"
        const val CUSTOM_ACTION_SPEED_RATE_1_75x = "speed_rate_1_75x"
        const val CUSTOM_ACTION_SPEED_RATE_2x = "speed_rate_2x"
        const val CUSTOM_ACTION_SPEED_RATE_1x = "speed_rate_1x"
        const val CUSTOM_ACTION_GO_TO = "go_to"
        const val CUSTOM_ACTION_SYNC_SEEK_BAR = "sync_seek_bar"
        const val CUSTOM_ACTION_SYNC_MINI_AND_FULL_PLAYER = "sync_mini_and_full_player"
    }

    /**
     * Remembered by onLoadChildren so that an item id change can call notifyChildrenChanged for
     * the parent a client last loaded.
     */
    var mediaParentID: String? = null
    private var callback: MediaSessionCallback? = null
    private var mediaSessionCompat: MediaSessionCompat? = null
    private var disposableManager = DisposableManager()
    /**
     * Lets ServiceManager call startForegroundService only on the first move to playing; it is
     * cleared when playback stops.
     */
    private var serviceInStartedState: Boolean = false
    private var mediaNotificationManager: MediaNotificationManager? = null
    private var playerAdapter: PlayerAdapter? = null
    private val audioPlayerProgressManager: BaseAudioPlayerProgressManager by inject()
    private val playerStatisticsInteractor: StatisticsInteractor by inject()
    private var progressDisposable: Disposable? = null
    /**
     * Assigned in MediaSessionCallback's init and disposed only in onDestroy; it uses the
     * io.reactivex type to match the PublishSubject it subscribes to.
     */
    private var itemIdChangeDisposable: io.reactivex.disposables.Disposable? = null
    val settings by inject<Settings>()

    override fun onCreate() {
        super.onCreate()


        // Position sync starts unsynced for every new service instance; checkIfNewAudioBookOpened
        // clears it again when the book changes.
        settings.isAudioPlayerPositionSynced = false

        mediaSessionCompat = MediaSessionCompat(this, "MusicService").apply {
            callback = MediaSessionCallback().also {
                callback = it
                setCallback(it)
            }
            setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS or
                        MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS
            )
            // Publishing the token lets browser clients connect, and ServiceManager reads the same
            // sessionToken to build notifications.
            setSessionToken(sessionToken)
        }

        mediaNotificationManager = MediaNotificationManager(this)
        playerAdapter = MediaPlayerAdapter(this, MediaPlayerListener(), callback, settings, playerStatisticsInteractor)

        startProgressUpdateHandler()
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot {
        // Every caller gets the same MusicLibrary root with no extras; the package, uid and
        // rootHints are not examined.
        return BrowserRoot(MusicLibrary.root, null)
    }

    override fun onLoadChildren(parentMediaId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        mediaParentID = parentMediaId
        // The full MusicLibrary.mediaItems list is sent synchronously whatever parentMediaId is
        // asked for.
        result.sendResult(MusicLibrary.mediaItems)
    }

    private fun startProgressUpdateHandler() {
        // A new subscription is made only when none is active, so repeated calls from onPlay and
        // moveServiceToStartedState do not stack trackers.
        if (progressDisposable == null || true == progressDisposable?.isDisposed) {
            progressDisposable = audioPlayerProgressManager.startProgressTracking {
                // Progress is reported only once playback has moved past the very start
                (playerAdapter as MediaPlayerAdapter).getProgress()?.let { progress ->
                    if (progress.location > 0.1)
                        progress
                    else
                        null
                }
            }.subscribe({}, { DebugUtil.printStackTrace(it) })
        }
    }

    private fun stopProgressUpdateHandler() {
        progressDisposable?.dispose()
        progressDisposable = null
    }

    /**
     * When the app is removed from recents, playback is stopped, subscriptions are torn down and
     * the service stops itself.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        playerAdapter?.stop()
        disposableManager.dispose()
        stopProgressUpdateHandler()
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaNotificationManager?.onDestroy()
        playerAdapter?.stop()
        // The session is released only after the adapter has stopped, so no later state change
        // reaches a released session.
        mediaSessionCompat?.release()
        disposableManager.dispose()
        stopProgressUpdateHandler()
        itemIdChangeDisposable?.dispose()
        itemIdChangeDisposable = null
    }

    /**
     * Holds the queue. queueIndex is -1 when the last item has been removed, and preparedMedia
     * caches the metadata for the current index until a skip, go-to or book change clears it.
     */
    inner class MediaSessionCallback : MediaSessionCompat.Callback() {
        private var preparedMedia: MediaMetadataCompat? = null
        private var queueIndex = 0
        private val playlist = ArrayList<MediaSessionCompat.QueueItem>()
        private var itemIdChangeListener: PublishSubject<Int>? = PublishSubject.create()

        init {
            // The subject is handed to MusicLibrary, which pushes item ids into it.
            MusicLibrary.setItemIdChangeListener(itemIdChangeListener)

            // For each emitted id, clients of the remembered parent are told to reload, and then
            // the queue may be rebuilt for a new book.
            itemIdChangeDisposable = itemIdChangeListener?.subscribe({
                mediaParentID?.let {
                    notifyChildrenChanged(it)
                }
                checkIfNewAudioBookOpened(it)
            }, { DebugUtil.printStackTrace(it) })
        }

        override fun onAddQueueItem(description: MediaDescriptionCompat?) {
            if (description != null) {
                // The queue id is the description's hashCode. Duplicates are not rejected, so
                // adding the same description twice appends two entries.
                playlist.add(MediaSessionCompat.QueueItem(description, description.hashCode().toLong()))
                // An index of -1, set after the last removal, goes back to 0 when an item is
                // added; otherwise the index is kept.
                queueIndex = if (queueIndex == -1) 0 else queueIndex
                mediaSessionCompat?.setQueue(playlist)
            }
        }

        override fun onRemoveQueueItem(description: MediaDescriptionCompat?) {
            if (description != null) {
                // Only the first entry with a matching mediaId is removed, and an unknown id
                // changes nothing. queueIndex is not shifted, so with 3 items at index 2, one
                // removal leaves index 2 past the end and onPrepare returns early.
                playlist.firstOrNull { it.description.mediaId == description.mediaId }?.let { playlist.remove(it) }
                queueIndex = if (playlist.isEmpty()) -1 else queueIndex
                mediaSessionCompat?.setQueue(playlist)
            }
        }

        private fun isReadyToPlay(): Boolean {
            return playlist.isNotEmpty()
        }

        override fun onPrepare() {
            // On an out-of-range index this returns without touching preparedMedia or the session.
            if (queueIndex < 0 || playlist.isEmpty() || queueIndex >= playlist.size) {
                return
            }

            val mediaId = playlist.getOrNull(queueIndex)?.description?.mediaId
            // If the mediaId is null, preparedMedia keeps its previous value; otherwise it takes
            // whatever getMetadata returns, which may be null.
            mediaId?.let { preparedMedia = MusicLibrary.getMetadata(it) }

            preparedMedia?.let {
                mediaSessionCompat?.setMetadata(it)
            }

            // The session is activated on the first successful prepare and stays active until
            // onStop.
            if (mediaSessionCompat?.isActive == false) {
                mediaSessionCompat?.isActive = true
            }
        }

        // Rebuilds the queue when a different audiobook than the previous one is opened
        private fun checkIfNewAudioBookOpened(itemId: Int) {
            // A previousItemId of -1 means no book has been opened yet, so no rebuild happens.
            // With previous 5 and new 7 the queue is rebuilt; previousItemId itself is not updated
            // here.
            if ((itemId != settings.previousItemId) && settings.previousItemId != -1) {
                // Playback is paused before the playlist is cleared and the adapter is reset, so
                // the old book does not keep playing.
                onPause()
                playlist.clear()
                MusicLibrary.mediaItems.forEach {
                    playlist.add(MediaSessionCompat.QueueItem(it.description, it.description.hashCode().toLong()))
                }
                queueIndex = 0
                preparedMedia = null
                playerAdapter?.reset()
                settings.isAudioPlayerPositionSynced = false
            }
        }

        /**
         * An empty playlist makes this a no-op. Otherwise metadata is prepared lazily, and if
         * preparation fails nothing is played, although progress tracking is still restarted.
         */
        override fun onPlay() {
            if (!isReadyToPlay()) {
                return
            }

            if (preparedMedia == null) {
                onPrepare()
            }

            preparedMedia?.let {
                playerAdapter?.playFromMedia(it)
            }
            startProgressUpdateHandler()
        }

        override fun onPause() {
            playerAdapter?.pause()
            stopProgressUpdateHandler()
        }

        override fun onStop() {
            playerAdapter?.stop()
            mediaSessionCompat?.isActive = false
            // disposableManager is disposed here, as in onTaskRemoved and onDestroy.
            disposableManager.dispose()
            stopProgressUpdateHandler()
        }

        override fun onSkipToNext() {
            // The last item pauses instead of wrapping: with 4 items, index 3 pauses. Otherwise
            // the cleared preparedMedia forces onPlay to prepare the next index.
            if (queueIndex == playlist.size - 1) {
                onPause()
            } else {
                ++queueIndex
                preparedMedia = null
                onPlay()
            }
        }

        override fun onSkipToPrevious() {
            // Going back from index 0 wraps to the end: with 4 items, 0 becomes 4, then 3. On an
            // empty playlist the index becomes -1 and onPlay returns early.
            queueIndex = if (queueIndex > 0) queueIndex else playlist.size
            --queueIndex
            preparedMedia = null
            onPlay()
        }

        override fun onSeekTo(pos: Long) {
            playerAdapter?.seekTo(pos)
        }

        override fun onCustomAction(action: String?, extras: Bundle?) {
            when (action) {
                CUSTOM_ACTION_GO_TO -> {
                    // Missing extras select index 0; the range is checked only by onPrepare's
                    // guard.
                    queueIndex = extras?.getInt(CUSTOM_ACTION_SERVICE_BUNDLE_POSITION) ?: 0
                    preparedMedia = null
                    onPlay()
                }

                CUSTOM_ACTION_SYNC_SEEK_BAR -> {
                    playerAdapter?.sync()
                }

                CUSTOM_ACTION_SYNC_MINI_AND_FULL_PLAYER -> {
                    queueIndex = extras?.getInt(CUSTOM_ACTION_SERVICE_BUNDLE_POSITION) ?: 0
                    val progress = extras?.getInt(CUSTOM_ACTION_SERVICE_BUNDLE_SEEK_POSITION, 0) ?: 0
                    preparedMedia = null
                    // Playing and then pausing loads the chosen item into the adapter, so the seek
                    // applies to it and it is left paused at that position.
                    onPlay()
                    onPause()
                    onSeekTo(progress.toLong())
                }

                CUSTOM_ACTION_SPEED_RATE_1x -> {
                    playerAdapter?.setSpeedRate(1.0f)
                }

                CUSTOM_ACTION_SPEED_RATE_1_25x -> {
                    playerAdapter?.setSpeedRate(1.25f)
                }

                CUSTOM_ACTION_SPEED_RATE_1_5x -> {
                    playerAdapter?.setSpeedRate(1.5f)
                }

                CUSTOM_ACTION_SPEED_RATE_1_75x -> {
                    playerAdapter?.setSpeedRate(1.75f)
                }

                CUSTOM_ACTION_SPEED_RATE_2x -> {
                    playerAdapter?.setSpeedRate(2f)
                }
            }
        }
    }

    inner class MediaPlayerListener : PlaybackInfoListener() {

        private val serviceManager = ServiceManager()

        override fun onPlaybackStateChange(state: PlaybackStateCompat) {
            // Every state is forwarded to the session; only playing, paused and stopped also
            // change the service or the notification.
            mediaSessionCompat?.setPlaybackState(state)

            when (state.state) {
                PlaybackStateCompat.STATE_PLAYING -> serviceManager.moveServiceToStartedState(state)
                PlaybackStateCompat.STATE_PAUSED -> serviceManager.updateNotificationForPause(state)
                PlaybackStateCompat.STATE_STOPPED -> serviceManager.moveServiceOutOfStartedState(state)
            }
        }

        inner class ServiceManager {
            fun moveServiceToStartedState(state: PlaybackStateCompat) {
                // The notification is null when there is no current media or session token, and
                // then startForeground is skipped.
                val notification = playerAdapter?.currentMedia?.let { media ->
                    sessionToken?.let {
                        mediaNotificationManager?.getNotification(media, state, it)
                    }
                }

                val intent = Intent(this@MusicService, MusicService::class.java)

                // Starting the service explicitly keeps it running after clients unbind. This is
                // done only once per started period.
                if (!serviceInStartedState) {
                    ContextCompat.startForegroundService(
                        this@MusicService,
                        intent
                    )
                    serviceInStartedState = true
                }

                notification?.let {
                    // Android requires startForeground to follow startForegroundService, which is
                    // why this step comes right after it.
                    startForeground(
                        MediaNotificationManager.NOTIFICATION_ID,
                        it
                    )
                    startProgressUpdateHandler()
                }
            }

            fun updateNotificationForPause(state: PlaybackStateCompat) {
                val notification = playerAdapter?.currentMedia?.let { media ->
                    sessionToken?.let {
                        mediaNotificationManager?.getNotification(media, state, it)
                    }
                }

                // On pause the service stays started and the notification is replaced in place
                // through the notification manager.
                notification?.let { mediaNotificationManager?.notificationManager?.notify(MediaNotificationManager.NOTIFICATION_ID, notification) }
            }

            fun moveServiceOutOfStartedState(state: PlaybackStateCompat) {
                // Removes the notification and stops the service. Clearing the flag makes the next
                // play call startForegroundService again.
                stopForeground(true)
                stopSelf()
                serviceInStartedState = false
            }
        }
    }
}
