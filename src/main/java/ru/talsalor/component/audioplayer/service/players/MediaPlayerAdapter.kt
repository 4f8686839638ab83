/*
 * Wraps an Android MediaPlayer that plays audio files from the current item's folder and reports
 * each change to the playback listener as a PlaybackStateCompat. playFromMedia resolves a file
 * name through MusicLibrary, then playFile either resumes the existing player or releases it and
 * builds, loads and synchronously prepares a new one before calling play(). onPlay, onPause,
 * onStop, seekTo and setSpeedRate drive the player, and each ends in a state report built from the
 * shared mediaPlayerState, the pending seek and the position saved at stop. While playing, a
 * statistics collector pulls bundles built from the current position, and pausing or stopping
 * disposes it.
 */
package ru.talsalor.component.audioplayer.service.players

import android.content.Context
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Build
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import io.reactivex.rxjava3.disposables.Disposable

import java.io.FileInputStream

import ru.talsalor.component.audioplayer.service.PlaybackInfoListener
import ru.talsalor.component.audioplayer.service.PlayerAdapter
import ru.talsalor.component.audioplayer.service.contentcatalogs.MusicLibrary
import ru.talsalor.data.model.db.StatBundleDbModel
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.StatisticsInteractor
import ru.talsalor.environment.Settings
import ru.talsalor.extension.safeLet
import ru.talsalor.other.ItemFilesUtils
import ru.talsalor.other.util.DebugUtil

/**
 * Адаптер для [MediaPlayer].
 */
class MediaPlayerAdapter(
    context: Context,
    private val playbackInfoListener: PlaybackInfoListener,
    private val mediaListener: MediaSessionCompat.Callback?,
    private val settings: Settings,
    private val statisticsInteractor: StatisticsInteractor
) : PlayerAdapter(context, settings) {

    /**
     * Set by playFromMedia before the file is resolved; its media id, parsed as an Int, is the
     * file index used by both progress builders.
     */
    override var currentMedia: MediaMetadataCompat? = null
    /**
     * Last state passed to setNewState or setSpeedRate; it selects the action set in
     * getAvailableActions. It starts at 0, which is PlaybackStateCompat.STATE_NONE.
     */
    private var mediaPlayerState = 0
    /**
     * Name of the file currently loaded. playFile compares against it to decide whether the player
     * can be reused.
     */
    var filename: String? = null
    /**
     * Despite the name, setNewState sets this whenever the state becomes STOPPED, so the next
     * playFile rebuilds the player even for the same file.
     */
    private var currentMediaPlayedToCompletion: Boolean = false

    // Удержание позиции медиаплеера при смене состояния.
    private var currentMediaPlayerPosition = 0.0
    /**
     * Null before the first playFile and after release(). Every use goes through a safe call, so
     * calls made while it is null do nothing.
     */
    var mediaPlayer: MediaPlayer? = null

    /**
     * Created in onPlay only when none exists or the last one was disposed, so repeated onPlay
     * calls never run two collectors at once.
     */
    private var statisticsDisposable: Disposable? = null

    // Позиция перемотки, выполненной при неиграющем плеере
    private var seekWhileNotPlaying: Int = -1

    // Скорость воспроизведения. Используется для установки скорости при работающем плеере.
    // Скорость может быть не установлена при играющем плеере и он запускается со скоростью 1x
    // Она не равна null только когда установлена извне.
    private var speedRate: Float? = null

    // Скорость воспроизведения. Если будет установлена скорость в начале аудио, то воспроизведение пойдет сразу эту скоростью
    private var currentSpeedRateForSync = 1f

    /**
     * Stays 0 until the first play, pause or stop. sync() uses that 0 to skip reporting, and
     * setSpeedRate applies a new rate at once only while this is STATE_PLAYING.
     */
    private var currentStateForSync: Int = 0

    /**
     * Captured from MusicLibrary at construction. resetSpeedRate compares against it to notice
     * that another item was loaded.
     */
    private var itemId = MusicLibrary.itemId

    companion object {
        const val SYNC_SEEK_BAR = "sync_seek_bar"
        const val SYNC_MINI_AND_FULL_PLAYER = "sync_mini_and_full_player"
        const val SPEED_RATE_1_25X = "speed_rate_1_25x"
        const val SPEED_RATE_1_5X = "speed_rate_1_5x"
        const val SPEED_RATE_1_75X = "speed_rate_1_75x"
        const val SPEED_RATE_1X = "speed_rate_1x"
        const val SPEED_RATE_2X = "speed_rate_2x"
        const val GO_TO = "go_to"
    }

    /**
     * Position stays in milliseconds here, while getProgress converts to seconds. The media id
     * must parse as an Int, because toIntOrNull turns any other id into null.
     */
    private fun getStatisticsBundle(): StatBundleDbModel? = safeLet(
        mediaPlayer?.currentPosition?.toDouble(), currentMedia?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)?.toIntOrNull()
    ) { position, itemFileId ->
        StatBundleDbModel(
            itemId = MusicLibrary.itemId,
            itemType = ItemType.AUDIO.value,
            itemPercent = MusicLibrary.getTotalListenedPercent(itemFileId, position),
            contentIndex = itemFileId,
            contentPercent = MusicLibrary.getCurrentFileListenedPercent(itemFileId, position)
        )
    }

    /**
     * location is in seconds and updatedAt is in Unix seconds, but the percent is computed from
     * milliseconds again. For example, a player position of 83500 ms gives location 83.5, and
     * 83500 is passed to getTotalListenedPercent.
     */
    fun getProgress(): ItemProgressModel? = safeLet(
        mediaPlayer?.currentPosition?.let { it.toDouble()/ 1000 }, currentMedia?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)?.toIntOrNull()
    ) { position, fileId ->
        ItemProgressModel(
            itemId = MusicLibrary.itemId,
            itemType = ItemType.AUDIO.value,
            percent = MusicLibrary.getTotalListenedPercent(fileId, position * 1000),
            location = position,
            chapter = fileId,
            updatedAt = System.currentTimeMillis() / 1000
        )
    }

    /**
     * Only PLAYING offers SEEK_TO. PAUSED swaps PAUSE for PLAY, and STOPPED offers both PLAY and
     * PAUSE but not STOP. Any other state, including the initial 0, offers everything except
     * SEEK_TO.
     */
    private fun getAvailableActions(): Long = when (mediaPlayerState) {
        PlaybackStateCompat.STATE_PLAYING -> PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_STOP or
                PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_SEEK_TO

        PlaybackStateCompat.STATE_PAUSED -> PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_STOP or
                PlaybackStateCompat.ACTION_PLAY

        PlaybackStateCompat.STATE_STOPPED -> PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or PlaybackStateCompat.ACTION_PLAY or
                PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS

        else -> PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
    }

    /**
     * currentMedia is replaced even when the metadata has no media id, in which case nothing is
     * played.
     */
    override fun playFromMedia(metadata: MediaMetadataCompat) {
        currentMedia = metadata
        val mediaId = metadata.description?.mediaId ?: return
        playFile(MusicLibrary.getMusicFilename(mediaId))
    }

    /**
     * Example: playing the same file again while paused and not stopped keeps mediaChanged false,
     * so the player only resumes through play(). A different name, or the first call, releases the
     * old player and builds a new one.
     */
    private fun playFile(filename: String) {
        var mediaChanged = this.filename == null || filename != this.filename

        if (currentMediaPlayedToCompletion) {
            // При завершении песни пересоздается экземпляр плеера
            mediaChanged = true
            currentMediaPlayedToCompletion = false
        }

        if (!mediaChanged) {
            if (!isPlaying()) {
                play()
            }
            return
        } else {
            release()
        }

        // A restart of the same file after a stop keeps the saved position, so
        // defineReportPosition can seek back to it once playback starts. A new file starts from
        // zero.
        if (filename != this.filename) {
            currentMediaPlayerPosition = 0.0
        }
        this.filename = filename
        initializeMediaPlayer()
        if (setMediaPlayerDataSource(filename)) {
            // Медиа плеер не готов к вопроизведению, пока не вызовет prepare()
            prepareMediaPlayer()
            // prepareMediaPlayer releases the player and sets it to null when prepare fails, so
            // play() is skipped in that case.
            if (mediaPlayer != null) {
                play()
            }
        }
    }

    override fun isPlaying(): Boolean = mediaPlayer?.isPlaying == true

    override fun onStop() {
        // The position is read before release(), because the player is null afterwards and the
        // position would be lost; so is the last statistics bundle, stored when the collector is
        // disposed.
        currentMediaPlayerPosition = mediaPlayer?.currentPosition?.toDouble() ?: 0.0
        // The state report comes before release() so that defineReportPosition still reads the
        // live player. Reporting STOPPED also marks the player for rebuilding on the next
        // playFile.
        settings.audioPlayerPositionSynced = false
        currentStateForSync = PlaybackStateCompat.STATE_STOPPED
        setNewState(currentStateForSync, currentSpeedRateForSync)
        statisticsDisposable?.dispose()
        release()
    }


    /**
     * The speed is applied after start(), so a rate chosen while paused or stopped takes effect
     * here. The collector's interval argument is passed through unchanged, and collector errors
     * are only printed.
     */
    override fun onPlay() {
        mediaPlayer?.apply {
            if (isPlaying) return
            start()
            updateSpeedRate()
            currentStateForSync = PlaybackStateCompat.STATE_PLAYING
            setNewState(currentStateForSync, currentSpeedRateForSync)
            if (statisticsDisposable == null || statisticsDisposable?.isDisposed == true) {
                statisticsDisposable = statisticsInteractor.startCollecting({ getStatisticsBundle() }, 120).subscribe({}, { DebugUtil.printStackTrace(it) })
            }
        }
    }

    /**
     * PlaybackParams needs API 23 (M). On older devices playback always runs at 1x. An
     * IllegalStateException from a player in the wrong state is logged and playback continues.
     */
    private fun updateSpeedRate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val params = PlaybackParams().also { it.speed = currentSpeedRateForSync }
            try {
                mediaPlayer?.playbackParams = params
            } catch (e: IllegalStateException) {
                DebugUtil.printStackTrace(e) {}
            }
        }
    }

    /**
     * The rate falls back to 1x only if MusicLibrary now points to another item than the one last
     * recorded; otherwise the chosen rate survives the pause.
     */
    override fun onPause() {
        mediaPlayer?.apply {
            pause()
            resetSpeedRate()
            currentStateForSync = PlaybackStateCompat.STATE_PAUSED
            setNewState(currentStateForSync, currentSpeedRateForSync)
            statisticsDisposable?.dispose()
        }
    }

    private fun resetSpeedRate() {
        if (MusicLibrary.itemId != itemId) {
            itemId = MusicLibrary.itemId
            currentSpeedRateForSync = 1f
        }
    }

    /**
     * A null state keeps the previous mediaPlayerState, and a null rate is reported as 1x. The
     * position is stamped with elapsedRealtime, so clients can extrapolate the position from the
     * rate while playing.
     */
    private fun setNewState(newPlayerState: Int? = null, speedRate: Float?) {
        newPlayerState?.let { mediaPlayerState = it }

        // пересоздаем экземпляр плеера после завершения времени воспроизведения.
        if (mediaPlayerState == PlaybackStateCompat.STATE_STOPPED) {
            currentMediaPlayedToCompletion = true
        }

        val reportPosition = defineReportPosition()
        val rate: Float = speedRate ?: 1f // Скорость по умолчанию. default playback rate 1.0

        PlaybackStateCompat.Builder().apply {
            setActions(getAvailableActions())
            setState(mediaPlayerState, reportPosition, rate, SystemClock.elapsedRealtime())
            playbackInfoListener.onPlaybackStateChange(build())
        }
    }

    // Если медиаплеер играет, то требуется прочитать периодически текущую позицию
    // иначе позицию берем существующую.
    private fun defineReportPosition(): Long {
        var reportPosition: Long
        if (seekWhileNotPlaying >= 0) {
            reportPosition = seekWhileNotPlaying.toLong()

            if (mediaPlayerState == PlaybackStateCompat.STATE_PLAYING) {
                seekWhileNotPlaying = -1
            }
        } else {
            val currentPosition = mediaPlayer?.currentPosition ?: 0
            if (currentPosition != 0 || currentMediaPlayerPosition == 0.0) {
                reportPosition = currentPosition.toLong()
            } else {
                // Восстанавливаем позицию, сохраненную при остановке
                mediaPlayer?.seekTo(currentMediaPlayerPosition.toInt())
                currentMediaPlayerPosition = 0.0
                reportPosition = 0
            }
        }
        return reportPosition
    }

    /**
     * The position is truncated to Int milliseconds. When the player is not playing, it is also
     * kept so that later reports show it instead of the player's own position.
     */
    override fun seekTo(position: Long) {
        mediaPlayer?.apply {
            if (!isPlaying) {
                seekWhileNotPlaying = position.toInt()
            }
            seekTo(position.toInt())
            // This reports currentSpeedRateForSync, the rate the player is actually using.
            setNewState(mediaPlayerState, currentSpeedRateForSync)
        }
    }

    override fun setVolume(volume: Float) {
        mediaPlayer?.setVolume(volume, volume)
    }

    /**
     * Below API 23 the call is ignored entirely, and neither rate field changes. When not playing,
     * the rate is only stored and onPlay applies it. While playing, the state is published
     * directly, without the STOPPED handling in setNewState.
     */
    override fun setSpeedRate(rate: Float) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            speedRate = rate
            currentSpeedRateForSync = rate

            if (currentStateForSync == PlaybackStateCompat.STATE_PLAYING) {
                val params = PlaybackParams().also { it.speed = rate }
                try {
                    mediaPlayer?.playbackParams = params
                    playbackInfoListener.onPlaybackStateChange(
                        PlaybackStateCompat.Builder()
                            .setActions(getAvailableActions())
                            .setState(mediaPlayerState, defineReportPosition(), speedRate!!, SystemClock.elapsedRealtime())
                            .build()
                    )
                } catch (e: Exception) {
                    DebugUtil.printStackTrace(e)
                }
            }
        }
    }

    /**
     * Re-sends the last known state with the current rate so that listeners can catch up. It does
     * nothing before any play, pause or stop has occurred.
     */
    override fun sync() {
        if (currentStateForSync != 0){

            setNewState(currentStateForSync, currentSpeedRateForSync)
        }
    }

    /**
     * The folder comes from settings.lastItemId rather than from currentMedia. The input stream is
     * closed right after setDataSource returns. Any failure returns false, and playFile then skips
     * prepare and play.
     */
    private fun setMediaPlayerDataSource(filename: String): Boolean {
        return try {
            val folderPath = ItemFilesUtils.getItemFilesFolderPath(settings.lastItemId)
            FileInputStream("$folderPath/$filename").use { fis ->
                mediaPlayer?.setDataSource(fis.fd)
            }
            true
        } catch (e: Exception) {
            DebugUtil.printStackTrace(e)
            false
        }
    }

    /**
     * prepare() blocks until the file is ready. On failure the player is released, leaving
     * mediaPlayer null.
     */
    private fun prepareMediaPlayer() {
        try {
            mediaPlayer?.prepare()
        } catch (e: Exception) {
            DebugUtil.printStackTrace(e)
            release()
        }
    }

    /**
     * Inside apply, release() resolves to MediaPlayer.release(), not to this method. The field is
     * then cleared so that no call reaches the freed player.
     */
    private fun release() {
        mediaPlayer?.apply {
            release()
            mediaPlayer = null
        }
    }

    /**
     * A player is created only if none exists. Finishing a file hands control to the session
     * callback's onSkipToNext, if a callback was given.
     */
    private fun initializeMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer().apply {
                setOnCompletionListener { mediaListener?.onSkipToNext() }
            }
        }
    }

    /**
     * The inner reset() is MediaPlayer.reset(), which returns the player to its idle state.
     * currentMedia is cleared only when a player exists.
     */
    override fun reset() {
        mediaPlayer?.apply {
            reset()
            currentMedia = null
        }
    }
}
