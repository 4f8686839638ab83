/*
 * Builds the media playback notification for MusicService from the session's metadata, playback
 * state and token. getNotification derives the playing flag and description, then hands off to
 * buildNotification. On Android O and later that method first registers the channel, then sets the
 * content, tap and delete intents, applies MediaStyle except on Huawei devices running API 21 or
 * 22, and adds previous, play-or-pause and next buttons according to the state's action flags. The
 * four button actions are built once and reused, and construction cancels the notifications
 * already posted.
 */
package ru.talsalor.component.audioplayer.service.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver

import java.util.Locale

import ru.talsalor.R
import ru.talsalor.component.audioplayer.AudioPlayerActivity
import ru.talsalor.component.audioplayer.service.MusicService
import ru.talsalor.component.audioplayer.service.contentcatalogs.MusicLibrary

class MediaNotificationManager(private val mService: MusicService) {

    /**
     * Each action wraps a media button pending intent for the matching PlaybackStateCompat action,
     * delivered back to the service as a media button event.
     */
    private val mPlayAction : NotificationCompat.Action = NotificationCompat.Action(
        R.drawable.ic_action_play, "Play",
        MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_PLAY)
    )
    private val mPauseAction : NotificationCompat.Action = NotificationCompat.Action(
        R.drawable.ic_action_pause, "Pause",
        MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_PAUSE)
    )
    private val mNextAction : NotificationCompat.Action = NotificationCompat.Action(
        R.drawable.ic_action_next, "Next track",
        MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
    )
    private val mPrevAction : NotificationCompat.Action = NotificationCompat.Action(
        R.drawable.ic_skip_previous, "Previous track",
        MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
    )

    val notificationManager: NotificationManager =
        mService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private val isAndroidOOrHigher: Boolean
        get() = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O

    init {
        // Removes every notification this app currently has posted before any new one is built.
        notificationManager.cancelAll()
    }

    fun getNotification(
        metadata: MediaMetadataCompat,
        state: PlaybackStateCompat, token: MediaSessionCompat.Token
    ) : Notification {
        val isPlaying = state.state == PlaybackStateCompat.STATE_PLAYING
        val description = metadata.description

        return buildNotification(state, token, isPlaying, description).build()
    }

    private fun buildNotification(
        state: PlaybackStateCompat, token: MediaSessionCompat.Token,
        isPlaying: Boolean, description: MediaDescriptionCompat
    ) : NotificationCompat.Builder {

        // NotificationChannel exists only from API 26, so the channel is registered on each build.
        // Registering an existing channel id again is accepted by the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createChannel()

        val notificationBuilder = NotificationCompat.Builder(mService, CHANNEL_ID)
        notificationBuilder
            .setColor(ContextCompat.getColor(mService, R.color.accent))
            .setSmallIcon(R.drawable.ic_stat_talsalor_action_bar_source)
            .setContentIntent(createContentIntent())
            .setContentTitle(description.title)
            .setContentText(description.subtitle)
            .setDeleteIntent(
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    mService,
                    PlaybackStateCompat.ACTION_STOP
                )
            )
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        var isHuaweiM = false
        // The manufacturer is checked only on API 21 and 22. A lowercase name containing "huawei"
        // skips MediaStyle below, leaving a plain notification that still has the action buttons.
        if (Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 21) {
            val manufacturer = Build.MANUFACTURER.toLowerCase(Locale.getDefault())
            if (manufacturer.contains("huawei")) {
                isHuaweiM = true
            }
        }

        if (!isHuaweiM) {
            // Compact view indices point at positions among the addAction calls below, so they
            // must stay in step with that order.
            notificationBuilder.setStyle(
                MediaStyle()
                    .setMediaSession(token)
                    .setShowActionsInCompactView(*compactViewIndices(state))
                    .setShowCancelButton(true)
                    .setCancelButtonIntent(
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                            mService,
                            PlaybackStateCompat.ACTION_STOP
                        )
                    )
            )
        }

        // Buttons are added as previous, then play or pause, then next. compactViewIndices tests
        // the same two flags, so its indices cover exactly the buttons added.
        if (state.actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L) {
            notificationBuilder.addAction(mPrevAction)
        }

        // Exactly one of pause or play is added, depending on whether the state is STATE_PLAYING.
        notificationBuilder.addAction(if( isPlaying ) mPauseAction else mPlayAction)

        if (state.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L) {
            notificationBuilder.addAction(mNextAction)
        }

        return notificationBuilder
    }

    private fun compactViewIndices(state: PlaybackStateCompat) : IntArray {
        // Returns 0 up to count-1. With both skip flags set, count is 3 and the result is [0,1,2].
        // With only next set, the result is [0,1], matching play and next.
        var count = 1
        if (state.actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L) count++
        if (state.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L) count++
        return IntArray(count) { it }
    }

    private fun createChannel() {
        // IMPORTANCE_LOW shows the notification without sound. The light and vibration settings
        // below are stored on the channel.
        val channel = NotificationChannel(
            CHANNEL_ID,
            "AudioPlayer",
            NotificationManager.IMPORTANCE_LOW
        )

        channel.description = "MediaSession and MediaPlayer"
        channel.enableLights(true)
        channel.lightColor = Color.RED
        channel.enableVibration(true)
        channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
        notificationManager.createNotificationChannel(channel)
    }

    private fun createContentIntent() : PendingIntent {
        // The tap intent carries the current item id under "item_id", and FLAG_ACTIVITY_SINGLE_TOP
        // reuses the activity if it is already on top. FLAG_CANCEL_CURRENT replaces any earlier
        // pending intent with this request code, so the extra is always current.
        val openUI = Intent(mService, AudioPlayerActivity::class.java)
        openUI.putExtra("item_id", MusicLibrary.getItemId())
        openUI.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        return PendingIntent.getActivity(mService, REQUEST_CODE, openUI, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    fun onDestroy() {

    }

    /**
     * CHANNEL_ID ties createChannel to the builder, and REQUEST_CODE identifies the content
     * pending intent.
     */
    companion object {
        private val TAG = MediaNotificationManager::class.java.simpleName
        private val CHANNEL_ID = "com.example.android.musicplayer.channel"
        private val REQUEST_CODE = 501
        val NOTIFICATION_ID = 412
    }
}
