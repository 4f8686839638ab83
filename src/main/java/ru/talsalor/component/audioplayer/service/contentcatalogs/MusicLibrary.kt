/*
 * Keeps one process-wide playlist for the item being listened to. initMusicLibrary clears both
 * maps and fills one metadata entry and one file name per file, each keyed by the file's index as
 * a string. It then rebuilds mediaItems in index order and pushes the item id to the optional
 * listener. Every later lookup and percent calculation reads these same maps by index, so results
 * reflect only the most recent initMusicLibrary call.
 */
package ru.talsalor.component.audioplayer.service.contentcatalogs

import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat

import io.reactivex.subjects.PublishSubject

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import ru.talsalor.data.model.presentation.ItemViewModel

/**
 * Holds the playlist built from the files of the currently listened item.
 */
object MusicLibrary {

    private val playListItems = hashMapOf<String, MediaMetadataCompat>()
    private val playListFileNames = hashMapOf<String, String>()
    private var fullItemDuration: Float = 0F
    private var currentListenItemId: Int? = null

    var mediaItems = ArrayList<MediaBrowserCompat.MediaItem>()
    private var itemIdChangeListener: PublishSubject<Int>? = null

    val root: String
        get() = "root"

    fun initMusicLibrary(currentItem: ItemViewModel) {
        playListItems.clear()
        playListFileNames.clear()
        currentListenItemId = currentItem.id
        // Each file's key is its position in files as a string, so the third file gets "2". The
        // artist is every creator's full name joined with commas.
        currentItem.files.forEachIndexed { index, fileModel ->
            createMediaMetadataCompat(
                index.toString(),
                currentItem.creators.map { it.fullName }.joinToString(","),
                fileModel.duration.toLong(),
                fileModel.title ?: "",
                fileModel.name ?: ""
            )
        }
        initMediaItems()
    }

    private fun createMediaMetadataCompat(
        fileIndexPosition: String,
        artist: String,
        duration: Long,
        filename: String,
        fileId: String
    ) {
        // Duration arrives in seconds and is stored in milliseconds, so 90 becomes 90000. The
        // title key receives the file title, and the file name goes to playListFileNames under the
        // same key.
        playListItems[fileIndexPosition] =
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, fileIndexPosition)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putLong(
                    MediaMetadataCompat.METADATA_KEY_DURATION,
                    TimeUnit.MILLISECONDS.convert(duration, TimeUnit.SECONDS)
                )
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, filename)
                .build()

        playListFileNames[fileIndexPosition] = fileId
    }

    private fun initMediaItems() {
        mediaItems.clear()
        // HashMap values have no order, so the media id is parsed as an integer to put "10" after
        // "9" rather than after "1".
        playListItems.values.sortedBy { it
            .getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID).toInt() }.forEach {
            mediaItems.add(
                MediaBrowserCompat.MediaItem(it.description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
            )
        }
        // Emits 0 when no item id was set. Nothing is emitted until setItemIdChangeListener has
        // supplied a subject.
        itemIdChangeListener?.onNext(currentListenItemId ?: 0)
    }

    fun getItemId(): Int = currentListenItemId ?: 0

    /**
     * Gives the same value as getItemId. JvmName stops this getter's JVM name from clashing with
     * that function.
     */
    val itemId: Int @JvmName("itemIdValue") get() = currentListenItemId ?: 0

    private fun getAllFilesDuration() : Long {
        var result = 0L
        for (entry in playListItems) {
            result += entry.value.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
        }
        return result
    }

    /**
     * The file duration is in milliseconds, so currentPosition must be in milliseconds too. An
     * unknown index falls back to a 1 ms duration, and the result is capped at 100 but has no
     * lower bound.
     */
    fun getCurrentFileListenedPercent(fileIndexPosition: Int, currentPosition: Double) : Double {
        val mediaCompat = playListItems[fileIndexPosition.toString()]
        val currentFileDuration = mediaCompat?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 1L
        return ((currentPosition * 100) / currentFileDuration ).coerceAtMost(100.0)
    }

    fun getTotalListenedPercent(fileIndexPosition: Int, currentPosition: Double) : Double {
        // get all already listened durations
        var durationOfPreviousFiles = 0L
        // Sums the durations stored under keys 0 to fileIndexPosition-1. For example, with
        // durations 60000 and 30000, index 1 and position 15000 give (60000+15000)*100/90000 ≈
        // 83.3. The position is truncated to a whole millisecond first.
        if (fileIndexPosition > 0) (0 until fileIndexPosition).forEach {
            val mediaCompat = playListItems[it.toString()]
            durationOfPreviousFiles += mediaCompat?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L
        }

        val allFileDuration = getAllFilesDuration()

        return (((durationOfPreviousFiles + currentPosition.toLong()) * 100.0) / allFileDuration)
            .coerceAtMost(100.0)
    }

    fun getMetadata(fileIndexPosition: String): MediaMetadataCompat? {
        // Returns null when the playlist is empty or the index is unknown.
        return if (playListItems.isEmpty() ) null else playListItems[fileIndexPosition]
    }

    fun getMusicFilename(fileIndexPosition: String): String {
        // Falls back to an empty string for an unknown index.
        return playListFileNames[fileIndexPosition] ?: ""
    }

    fun setItemIdChangeListener(listener: PublishSubject<Int>?) {
        itemIdChangeListener = listener
    }
}
