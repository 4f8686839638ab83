/*
 * Plays a book's read-along audio with MediaPlayer and reflects it in a MediaSessionCompat. The
 * constructor parses the audio map into one list of AudioFileReference per chapter, and that parse
 * can throw. play picks an element, startFile opens its file (reusing the player when the file is
 * unchanged) and seeks to the element's start. When a file completes, onFileCompleted moves on.
 * All progress lives in the AudioState, which may be passed in to continue a saved session. Pause
 * and stop therefore record the reached element through currentElementIndex before the player goes
 * away.
 */
package ru.talsalor.component.reader.engine.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import java.io.File
import java.io.IOException

import ru.talsalor.component.reader.engine.parser.PListParser
import ru.talsalor.other.util.DebugUtil

/**
 * Read-along audio of a hybrid book. The audio root (dirPath, ending with a separator) holds
 * audio.plist: an array with one array per chapter, each entry a dict with the paragraph "id", its
 * audio "file" (relative to the root) and its start "position" ("mm:ss.S"). Audio elements are
 * addressed by their index within the chapter.
 *
 * Throws IOException when the book has no readable audio map.
 */
class AudioHandler @Throws(IOException::class) constructor(
    context: Context,
    private val callback: MediaSessionCompat.Callback,
    val directoryPath: String,
    savedState: AudioState?
) {

    /**
     * Parsed while the object is built, so an IOException here fails the constructor.
     */
    private val chapters: List<List<AudioFileReference>> = parseAudioMap(File(directoryPath, "audio.plist"))
    /**
     * The session is active and wired to the callback from the start, so media buttons reach the
     * callback before any playback.
     */
    private val mediaSession = MediaSessionCompat(context, "AudioHandler").apply {
        setCallback(callback)
        isActive = true
    }
    private var player: MediaPlayer? = null
    /**
     * The file the player has open. It decides whether startFile reuses the player, and which
     * elements currentElementIndex compares against. It is null whenever player is null.
     */
    private var playerFile: String? = null
    private var audioEventListener: AudioEventListener? = null

    val mediaSessionToken: MediaSessionCompat.Token
        get() = mediaSession.sessionToken

    /**
     * A passed-in savedState is used as the same object, so every change here is written into the
     * caller's state.
     */
    val state: AudioState = savedState ?: AudioState()

    val currentChapterIndex: Int
        get() = state.currentPlayingChapter

    fun setAudioEvensListener(listener: AudioEventListener) {
        audioEventListener = listener
    }

    /**
     * Starts the element [positionInChapter] of [chapter]. [notifyService] also tells the media
     * session callback (the service shows its notification).
     */
    fun play(chapter: Int, positionInChapter: Int, notifyService: Boolean) {
        // An unknown chapter, or a chapter with no elements, does nothing. An unknown element
        // falls back to the chapter's first one.
        val references = chapters.getOrNull(chapter) ?: return
        val reference = references.getOrNull(positionInChapter) ?: references.firstOrNull() ?: return
        state.currentPlayingChapter = chapter
        state.positionInChapter = positionInChapter
        // This is the index actually chosen. play(1, 7) on a chapter with 5 elements stores
        // positionInChapter 7 and currentPlayingIndex 0.
        state.currentPlayingIndex = references.indexOf(reference)
        // If the file cannot be opened, the indices are already updated but stateValue is left as
        // it was.
        if (!startFile(reference.fileName, reference.position)) return
        setPlaying(notifyService)
    }

    fun resumePlayback() {
        if (state.stateValue == AudioState.StateValue.PLAYING) return
        // Without a player (after stop, or with a handler built from saved state), the file of
        // currentPlayingIndex is reopened at positionInFile. stop sets that position to 0.
        if (player == null) {
            val reference = chapters.getOrNull(state.currentPlayingChapter)?.getOrNull(state.currentPlayingIndex) ?: return
            if (!startFile(reference.fileName, state.positionInFile)) return
        } else {
            // A paused player continues from where it stopped. Here the callback is always
            // notified.
            player?.start()
        }
        setPlaying(true)
    }

    /**
     * Works only from PLAYING. positionInFile is saved so that resumePlayback can reopen the file
     * there. A system pause records PAUSED_BY_SYSTEM and does not call callback.onPause.
     */
    fun pausePlayback(bySystem: Boolean) {
        if (state.stateValue != AudioState.StateValue.PLAYING) return
        player?.let {
            it.pause()
            state.positionInFile = it.currentPosition
        }
        state.currentPlayingIndex = currentElementIndex()
        state.stateValue = if (bySystem) AudioState.StateValue.PAUSED_BY_SYSTEM else AudioState.StateValue.PAUSED
        setSessionState(PlaybackStateCompat.STATE_PAUSED)
        if (!bySystem) callback.onPause()
        audioEventListener?.onAudioPaused()
    }

    fun stopPlayback() {
        stop(true)
    }

    fun release() {
        mediaSession.release()
    }

    fun goBack30sec() {
        // 30 s back, clamped at the start: from 12 000 ms this seeks to 0. Without a player
        // nothing happens.
        player?.let { it.seekTo((it.currentPosition - SEEK_STEP).coerceAtLeast(0)) }
    }

    fun goForward30sec() {
        // Clamped at the file's duration, so a forward seek never runs past the end.
        player?.let { it.seekTo((it.currentPosition + SEEK_STEP).coerceAtMost(it.duration)) }
    }

    /**
     * Stops and returns the index of the audio element reached.
     */
    fun stopAndGetCurrentIndex(notifyService: Boolean): Int {
        val index = currentElementIndex()
        stop(notifyService)
        return index
    }

    /**
     * Stops and returns the share (0..1) of the chapter played, counted in audio elements.
     */
    fun stopAndGetPercentInChapter(): Float {
        // Read before stop, which releases the player. Element index 3 of a 12-element chapter
        // gives 0.25. The first element gives 0, and a missing or empty chapter gives 0.
        val count = chapters.getOrNull(state.currentPlayingChapter)?.size ?: 0
        val index = currentElementIndex()
        stop(true)
        return if (count == 0) 0f else index.toFloat() / count
    }

    private fun stop(notifyService: Boolean) {
        // The element is captured while the player still exists, because currentElementIndex falls
        // back to the stored index once the player is released.
        if (player != null) state.currentPlayingIndex = currentElementIndex()
        releasePlayer()
        // A repeated stop still resets the session state, but it does not call onStop or the
        // listener a second time.
        val wasStopped = state.stateValue == AudioState.StateValue.STOPPED
        state.stateValue = AudioState.StateValue.STOPPED
        state.positionInFile = 0
        setSessionState(PlaybackStateCompat.STATE_STOPPED)
        mediaSession.isActive = false
        if (wasStopped) return
        if (notifyService) callback.onStop()
        audioEventListener?.onAudioStopped()
    }

    /**
     * Marks PLAYING and reactivates the session, which stop had made inactive.
     */
    private fun setPlaying(notifyService: Boolean) {
        state.stateValue = AudioState.StateValue.PLAYING
        mediaSession.isActive = true
        setSessionState(PlaybackStateCompat.STATE_PLAYING)
        if (notifyService) callback.onPlay()
        audioEventListener?.onAudioStarted()
    }

    /**
     * The element being played: the last one of the chapter in the current file whose start the
     * player has passed.
     */
    private fun currentElementIndex(): Int {
        // Without a chapter or a player, the stored index is returned. Otherwise, e.g. elements
        // [a@0, a@15000, b@0] with a open at 20 000 ms give 1. A file where no element start has
        // been passed keeps the stored index.
        val references = chapters.getOrNull(state.currentPlayingChapter) ?: return state.currentPlayingIndex
        val position = player?.currentPosition ?: return state.currentPlayingIndex
        var index = state.currentPlayingIndex
        references.forEachIndexed { i, reference ->
            if (reference.fileName == playerFile && reference.position <= position) index = i
        }
        return index
    }

    private fun startFile(fileName: String, position: Int): Boolean {
        return try {
            // A new player is made only when there is none or the file changes. For another
            // element of the same file, the open player just seeks.
            if (player == null || playerFile != fileName) {
                releasePlayer()
                player = MediaPlayer().apply {
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build()
                    )
                    // File names in the map are relative to directoryPath.
                    setDataSource(File(directoryPath, fileName).absolutePath)
                    // prepare() is synchronous, so seekTo and start below work on a ready player.
                    prepare()
                    // Each file completion hands control to onFileCompleted.
                    setOnCompletionListener { onFileCompleted() }
                }
                playerFile = fileName
            }
            // The position is in milliseconds: an element's start, or the saved positionInFile.
            player?.seekTo(position)
            player?.start()
            true
        } catch (e: IOException) {
            DebugUtil.printStackTrace(e, hashMapOf("from" to "AudioHandler::startFile($fileName)"))
            releasePlayer()
            false
        }
    }

    /**
     * Goes on with the next file of the chapter, then with the next chapter; stops at the end.
     */
    private fun onFileCompleted() {
        val references = chapters.getOrNull(state.currentPlayingChapter) ?: return stop(true)
        // The first later element that lies in another file. If elements 0 and 1 are in a.mp3 and
        // 2 in b.mp3, finishing a.mp3 from index 0 or 1 gives 2. The next call passes
        // notifyService false, so the service is not notified on automatic advance.
        val next = (state.currentPlayingIndex + 1 until references.size).firstOrNull { references[it].fileName != playerFile } ?: -1
        when {
            next != -1 -> play(state.currentPlayingChapter, next, false)
            state.currentPlayingChapter + 1 < chapters.size -> play(state.currentPlayingChapter + 1, 0, false)
            else -> stop(true)
        }
    }

    /**
     * Clearing playerFile together with player keeps the two in step for startFile and
     * currentElementIndex.
     */
    private fun releasePlayer() {
        player?.release()
        player = null
        playerFile = null
    }

    private fun setSessionState(playbackState: Int) {
        // The reported position is state.positionInFile at speed 1, and every state advertises the
        // same SESSION_ACTIONS.
        mediaSession.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(SESSION_ACTIONS)
                .setState(playbackState, state.positionInFile.toLong(), 1f)
                .build()
        )
    }

    companion object {
        /**
         * Milliseconds, used by both seek methods.
         */
        private const val SEEK_STEP = 30_000

        private const val SESSION_ACTIONS = PlaybackStateCompat.ACTION_PLAY or
            PlaybackStateCompat.ACTION_PAUSE or
            PlaybackStateCompat.ACTION_STOP or
            PlaybackStateCompat.ACTION_REWIND or
            PlaybackStateCompat.ACTION_FAST_FORWARD

        @Throws(IOException::class)
        private fun parseAudioMap(file: File): List<List<AudioFileReference>> {
            // A root that is not an array fails with IOException. Chapters that are not arrays and
            // entries that are not dicts are dropped without an error.
            val root = PListParser.parse(file.path).rootElement as? List<*>
                ?: throw IOException("Wrong audio map: $file")
            return root.filterIsInstance<List<*>>().map { chapter ->
                chapter.filterIsInstance<Map<*, *>>().map { entry ->
                    AudioFileReference().apply {
                        // A missing "file" leaves fileName null. "position" is parsed only when it
                        // is a string.
                        fileName = entry["file"] as? String
                        (entry["position"] as? String)?.let { setPosition(it) }
                    }
                }
            }
        }
    }
}
