/*
 * Runs book audio playback as an Android service that a client binds to and calls init on, which
 * builds an AudioHandler and a MediaControllerCompat over that handler's session token.
 * Notification buttons send intents back to this same service, and onStartCommand hands them to
 * handleIntent, which calls both the transport controls and the handler. The media-session
 * callback keeps the last action in currentAction, rebuilds the notification, and moves the
 * service into or out of the foreground. Book details and a saved AudioState sit in the companion
 * object, so they outlive one service instance: onDestroy saves the position of running playback,
 * and the next start re-inits from it.
 */
package ru.talsalor.component.reader.engine.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.RemoteException
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat

import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle

import java.io.IOException

import ru.talsalor.R
import ru.talsalor.component.reader.engine.activities.ReadHybridBookActivity
import ru.talsalor.component.reader.engine.audio.AudioHandler
import ru.talsalor.component.reader.engine.audio.AudioState
import ru.talsalor.other.util.DebugUtil

/**
 * Both bound and started: onBind returns mBinder, while notification actions arrive through
 * onStartCommand.
 */
class AudioService : Service() {
    /**
     * One binder per service instance, returned to every client that binds.
     */
    private val mBinder: LocalBinder? = LocalBinder()
    /**
     * Set in initAudioHandler straight after any handler is kept or made; handleIntent
     * dereferences it with !!.
     */
    private var mController: MediaControllerCompat? = null

    /**
     * AudioHandler instance used to provide audio
     */
    var audioHandler: AudioHandler? = null

    /**
     * After onPlay this holds ACTION_PAUSE and after onPause ACTION_PLAY, the action the toggle
     * button now offers; each callback returns early when it already holds its own value.
     */
    private var currentAction: String? = null

    /**
     * The getter creates a new callback object on every access, so each AudioHandler gets its own,
     * but all of them share currentAction.
     */
    private val mediaSessionCallback: MediaSessionCompat.Callback
        get() = object : MediaSessionCompat.Callback() {
            override fun onPlay() {
                super.onPlay()
                // Example: a second onPlay while currentAction is ACTION_PAUSE returns here, so
                // the notification is not rebuilt and no new start command is sent.
                if (currentAction != null && currentAction == ACTION_PAUSE) return
                currentAction = ACTION_PAUSE
                // A non-Play title makes buildNotification call startForeground, so the service is
                // foreground before the start command below.
                buildNotification(generateAction(R.drawable.ic_pause_noti, ACTION_TITLE_PAUSE, ACTION_PAUSE))
                var intent = Intent(applicationContext, AudioService::class.java)
                intent.action = ACTION_PLAY
                // Routes ACTION_PLAY through onStartCommand, which also makes the service a
                // started one and not only bound.
                startService(intent)
            }

            override fun onPause() {
                super.onPause()
                if (currentAction != null && currentAction == ACTION_PLAY) return
                currentAction = ACTION_PLAY
                // Passing false keeps the notification; buildNotification with the Play title then
                // reposts it with notify and without the ongoing flag, so it can be dismissed.
                this@AudioService.stopForeground(false)
                buildNotification(generateAction(R.drawable.ic_play_noti, ACTION_TITLE_PLAY, ACTION_PLAY))
            }

            override fun onFastForward() {
                super.onFastForward()
                if (currentAction != null && currentAction === ACTION_FAST_FORWARD) return
                // Only records the action. Example: while playing, currentAction goes from
                // ACTION_PAUSE to ACTION_FAST_FORWARD, so a later onPlay passes its guard and
                // rebuilds the notification again.
                currentAction = ACTION_FAST_FORWARD
            }

            override fun onRewind() {
                super.onRewind()
                if (currentAction != null && currentAction === ACTION_REWIND) return
                currentAction = ACTION_REWIND
            }

            override fun onStop() {
                super.onStop()
                if (currentAction != null && currentAction === ACTION_STOP) return
                currentAction = ACTION_STOP
                // Passing true also removes the notification; stopService then ends the service
                // and leads to onDestroy.
                this@AudioService.stopForeground(true)
                val audioServiceIntent = Intent(applicationContext, AudioService::class.java)
                stopService(audioServiceIntent)
            }
        }

    private val bookTitle: String?
        get() = currentBookName

    private val bookAuthor: String?
        get() = currentBookAuthor

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    /**
     * Example: switching to another book's path clears the saved state, so the new handler does
     * not resume at the old book's position; the first call, with no path stored yet, keeps any
     * saved state.
     */
    fun init(bookFilesPath: String, itemId: Int, itemName: String?, itemCreator: String?) {
        if (currentBookFilesPath != null && bookFilesPath != currentBookFilesPath) {
            currentAudioState = null
        }
        currentBookFilesPath = bookFilesPath
        currentBookItemId = itemId
        currentBookName = itemName
        currentBookAuthor = itemCreator
        initAudioHandler(bookFilesPath)
    }

    /**
     * Keeps the existing handler when its directory matches, otherwise stops and releases it
     * before making a new one from the saved state. Any of the three caught exceptions leaves
     * audioHandler null, which makes onStartCommand stop the service.
     */
    private fun initAudioHandler(bookFilesPath: String) {
        try {
            if (audioHandler == null) {
                audioHandler = AudioHandler(this, mediaSessionCallback, bookFilesPath, currentAudioState)
            } else {
                if (audioHandler?.directoryPath != bookFilesPath) {
                    audioHandler?.stopPlayback()
                    audioHandler?.release()
                    audioHandler = AudioHandler(this, mediaSessionCallback, bookFilesPath, currentAudioState)
                }
            }
            if (audioHandler != null) {
                // The controller is rebuilt on every call, even when the handler was kept.
                mController = MediaControllerCompat(applicationContext, audioHandler!!.mediaSessionToken)
            }
        } catch (e: IOException) {
            DebugUtil.printStackTrace(e, hashMapOf("from" to "AudioService::initAudioHandler($bookFilesPath)"))
            audioHandler = null
        } catch (e: RemoteException) {
            DebugUtil.printStackTrace(e, hashMapOf("from" to "AudioService::initAudioHandler($bookFilesPath)"))
            audioHandler = null
        } catch (e: IllegalArgumentException) {
            DebugUtil.printStackTrace(e, hashMapOf("from" to "AudioService::initAudioHandler($bookFilesPath)"))
            audioHandler = null
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A saved state exists only after onDestroy stored one, so a restarted instance rebuilds
        // its handler from the book data in the companion object.
        if (currentAudioState != null && currentBookFilesPath != null) {
            init(currentBookFilesPath!!, currentBookItemId, currentBookName, currentBookAuthor)
        }
        if (audioHandler == null) {
            // With no handler the start command cannot be served, so the service stops and gives
            // the default return value.
            stopSelf()
            return super.onStartCommand(intent, flags, startId)
        }
        handleIntent(intent)
        // Sticky restart may deliver a null intent, which handleIntent ignores.
        return Service.START_STICKY
    }

    private fun handleIntent(intent: Intent?) {
        // Actions match case-insensitively; an unknown action does nothing.
        if (intent != null && intent.action != null) {
            val action = intent.action!!
            if (action.equals(ACTION_PLAY, ignoreCase = true)) {
                mController!!.transportControls.play()
                audioHandler!!.resumePlayback()
            } else if (action.equals(ACTION_PAUSE, ignoreCase = true)) {
                mController!!.transportControls.pause()
                audioHandler!!.pausePlayback(false)
            } else if (action.equals(ACTION_FAST_FORWARD, ignoreCase = true)) {
                mController!!.transportControls.fastForward()
                audioHandler!!.goForward30sec()
            } else if (action.equals(ACTION_REWIND, ignoreCase = true)) {
                mController!!.transportControls.rewind()
                audioHandler!!.goBack30sec()
            } else if (action.equals(ACTION_STOP, ignoreCase = true)) {
                mController!!.transportControls.stop()
                audioHandler!!.stopPlayback()
            }
        }
    }

    /**
     * Only a PLAYING handler has its state saved, as PAUSED_BY_SYSTEM with index, chapter and both
     * positions; other states leave any earlier saved state in place. The handler is always
     * stopped and released afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (audioHandler == null) return
        if (audioHandler!!.state.stateValue == AudioState.StateValue.PLAYING) {
            audioHandler!!.pausePlayback(true)
            val audioHandlerState = audioHandler!!.state
            currentAudioState = AudioState()
            currentAudioState!!.stateValue = AudioState.StateValue.PAUSED_BY_SYSTEM

            // save current index of playing file and position
            currentAudioState!!.currentPlayingIndex = audioHandlerState.currentPlayingIndex
            currentAudioState!!.currentPlayingChapter = audioHandlerState.currentPlayingChapter
            currentAudioState!!.positionInChapter = audioHandlerState.positionInChapter
            currentAudioState!!.positionInFile = audioHandlerState.positionInFile
        }
        audioHandler!!.stopPlayback()
        audioHandler!!.release()
    }

    /**
     * Builds a media notification with rewind, the given toggle action and fast forward, shown at
     * indices 0, 1 and 2 in compact view. The Play title means playback is paused, so it is posted
     * with notify; any other title starts the foreground.
     */
    private fun buildNotification(action: NotificationCompat.Action) {
        val style = MediaStyle()
        val intent = Intent(applicationContext, AudioService::class.java).setAction(ACTION_STOP)
        val contentIntent = Intent(applicationContext, ReadHybridBookActivity::class.java)
        contentIntent.putExtra("EXTRA_BOOK_ID", currentBookItemId)
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
        // tapping opens the current book id.
        val pContentIntent = PendingIntent.getActivity(applicationContext, 268, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Recreating a channel with an existing id does not add a second channel, so doing
            // this on every rebuild is harmless.
            @SuppressLint("WrongConstant") val channel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW
            )
            channel.lightColor = Color.BLUE
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            mNotificationManager.createNotificationChannel(channel)
        }
        val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_talsalor_action_bar_source)
            .setLargeIcon(getIconBitmap())
            .setContentTitle(bookTitle)
            .setContentText(bookAuthor)
            .setContentIntent(pContentIntent)
            .setShowWhen(false)
            .setOngoing(action.title != ACTION_TITLE_PLAY)
            .setStyle(style)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.priority = NotificationCompat.PRIORITY_DEFAULT
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_SERVICE)
        }
        builder.addAction(generateAction(R.drawable.ic_30sec_before, ACTION_TITLE_REWIND, ACTION_REWIND))
        builder.addAction(action)
        builder.addAction(generateAction(R.drawable.ic_30sec_after, ACTION_TITLE_FAST_FORWARD, ACTION_FAST_FORWARD))
        style.setShowActionsInCompactView(0, 1, 2)
        if (action.title == ACTION_TITLE_PLAY) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.notify(PLAYBACK_NOTIFICATION_ID, builder.build())
        } else {
            startForeground(PLAYBACK_NOTIFICATION_ID, builder.build())
        }
    }

    /**
     * Every action uses request code 1; the PendingIntents stay distinct because their intents
     * differ in action.
     */
    private fun generateAction(icon: Int, title: String, intentAction: String): NotificationCompat.Action {
        val intent = Intent(applicationContext, AudioService::class.java)
        intent.action = intentAction
        val pendingIntent = PendingIntent.getService(applicationContext, 1, intent, 0)
        return NotificationCompat.Action.Builder(icon, title, pendingIntent).build()
    }

    private fun getIconBitmap(): Bitmap? {
        // Always null, so the notification shows no large icon.
        return null
    }

    /**
     * Binder class to provide communication between clients and this service
     *
     */
    inner class LocalBinder : Binder() {
        /**
         * Gives bound clients a direct reference, through which they call init and read
         * audioHandler.
         */
        val service: AudioService
            get() = this@AudioService
    }

    /**
     * Static state shared by every service instance in the process; it survives onDestroy.
     */
    companion object {
        /**
         * Book Id of book being playing currently
         */
        private var currentBookItemId = -1
        /**
         * Name of book being playing currently
         */
        private var currentBookName: String? = null
        /**
         * Author of book being playing currently
         */
        private var currentBookAuthor: String? = null
        /**
         * Files path of book being playing currently
         */
        private var currentBookFilesPath: String? = null

        /**
         * notify and startForeground use the same id, so each rebuild replaces the one
         * notification.
         */
        private const val PLAYBACK_NOTIFICATION_ID = 321

        const val NOTIFICATION_CHANNEL_ID = "audio_player"
        const val NOTIFICATION_CHANNEL_NAME = "Audio Player"

        /**
         * Used both as intent actions and as currentAction values.
         */
        private const val ACTION_PLAY = "action_play"
        private const val ACTION_PAUSE = "action_pause"
        private const val ACTION_REWIND = "action_rewind"
        private const val ACTION_FAST_FORWARD = "action_fast_foward"
        private const val ACTION_STOP = "action_stop"

        /**
         * Besides labelling buttons, the Play title is what buildNotification checks to choose
         * notify over startForeground and to drop the ongoing flag.
         */
        val ACTION_TITLE_PLAY = "Play"
        val ACTION_TITLE_PAUSE = "Pause"
        val ACTION_TITLE_FAST_FORWARD = "Fast Foward"
        val ACTION_TITLE_REWIND = "Rewind"

        /**
         * Saved audio playback state, restored when the service starts again
         */
        private var currentAudioState: AudioState? = null
    }
}
