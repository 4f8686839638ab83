/*
 * Keeps one player manager per item and file, and builds an ExoPlayer that plays the item's video
 * from a local file when one exists, or else streams it over HTTP with account headers.
 * getInstance caches managers by item and file id, so the player and its saved playback state
 * survive while the same manager is fetched again. prepareExoPlayer creates the player if needed
 * and attaches it to a view. goToBackground saves position and play state and pauses, and
 * goToForeground resumes that state. releaseVideoPlayer drops the player, so the next prepare
 * rebuilds it and seeks to the saved position.
 */
package ru.talsalor.component.itemdetail.common

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.util.Util
import java.io.File
import kotlin.math.max
import ru.talsalor.TalsalorApp
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.environment.Settings
import ru.talsalor.other.ItemFilesUtils
import ru.talsalor.other.util.DebugUtil

class ExoPlayerViewManager private constructor(itemModel: ItemViewModel, settings: Settings, val fileId: Int) {
    companion object {
        val EXTRA_VIDEO_URI = "video_uri"
        private const val TAG = "ExoPlayerViewManager"
        private val instances= HashMap<String, ExoPlayerViewManager>()
        fun getInstance(itemModel: ItemViewModel,settings: Settings, fileId:Int=0): ExoPlayerViewManager {
            // The key joins item id and file id, so item 12 with the default file id gives "12_0".
            // A cached manager is returned as is, so settings passed in later calls are ignored.
            return instances["${itemModel.id}_$fileId"] ?: ExoPlayerViewManager(itemModel, settings, fileId).also { instances["${itemModel.id}_$fileId"] = it }
        }
    }
    var player = null as SimpleExoPlayer?
    private val offerId = settings.accountUser?.offerId?.toString() ?: ""
    private val authToken = settings.accountUser?.token ?: ""
    private val urlType = settings.currentUrlType
    /**
     * These are sent as headers on every streaming request, and each falls back to an empty string
     * when there is no account user.
     */
    private val requestProperties = mapOf("x-ad-offer" to offerId,"x-auth-token" to authToken)
    private val defaultUrl = settings.currentUrl + "v2/"
    /**
     * A fileId of 0 selects the item's first file, for the URL and the local file alike. With no
     * files, the path uses 0.
     */
    private val videoUrl = defaultUrl +
            "items/${itemModel.id}/" +
            "files/${if(fileId!=0) fileId else itemModel.files.firstOrNull()?.id ?: 0}/" +
            "content"
    private val videoPath = ItemFilesUtils.getItemFilesFolderPath(itemModel.id)
    /**
     * Takes the first file when fileId is 0, or else the file with that id; with no match the name
     * part is empty.
     */
    private val videoFilePath = "$videoPath/${itemModel.files.firstOrNull { fileId == 0 || it.id == fileId }?.name ?: ""}"
    private val videoUri = Uri.parse(videoUrl)
    /**
     * -1 marks that no position has been saved yet, so prepareExoPlayer skips seeking until
     * goToBackground has run.
     */
    private var resumeWindow = -1
    private var resumePosition = -1L
    private var isPlayerPlaying = false

    fun prepareExoPlayer(context: Context?, exoPlayerView: PlayerView?) {
        if(context!=null && exoPlayerView!=null) {
            // The player is built only once, or again after releaseVideoPlayer, and the choice
            // between local file and stream is made at that moment.
            if (player == null) {
                val trackSelectionFactory = AdaptiveTrackSelection.Factory()
                val trackSelector = DefaultTrackSelector(trackSelectionFactory)
                player = ExoPlayerFactory.newSimpleInstance(context, DefaultRenderersFactory(context), trackSelector)
                val audioAttributes = AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MOVIE).build()
                player?.setAudioAttributes(audioAttributes, false)
                player?.prepare(getPlayerMediaSource())
            }
            if(resumeWindow!=-1){
                player?.seekTo(resumeWindow, resumePosition)
            }
            exoPlayerView.player = player
        }
    }

    /**
     * After this, prepareExoPlayer creates a new player from scratch.
     */
    fun releaseVideoPlayer() {
        player?.release()
        player = null
    }

    fun goToBackground() {
        player?.let { resumeWindow = it.currentWindowIndex }
        // Negative or missing positions become 0, and resumeWindow stays unchanged when there is
        // no player.
        resumePosition = max(0L, player?.contentPosition ?: 0L)
        isPlayerPlaying = player?.playWhenReady ?: false
        player?.setPlayWhenReady(false)
    }

    fun goToForeground() {
        player?.setPlayWhenReady(isPlayerPlaying);
    }

    /**
     * Uses the same existence check that getPlayerMediaSource uses to choose local playback over
     * streaming.
     */
    fun offlineSourceExists():Boolean{
        val videoFile = File(videoFilePath)
        return videoFile.exists()
    }

    private fun getPlayerMediaSource(): MediaSource {
        val videoFile = File(videoFilePath)
        return if(videoFile.exists()){
            val dataSpec = DataSpec(Uri.fromFile(videoFile))
            // Opens and closes the file once as a check, and failures are only logged; the factory
            // below hands out this same instance.
            val fileDataSource = FileDataSource().apply { try { open(dataSpec); close() } catch (e: FileDataSource.FileDataSourceException) { DebugUtil.printStackTrace(e) } }
            val dataSourceFactory = DataSource.Factory { fileDataSource }
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(dataSpec.uri)
        } else {
            // Стримим по url
            val defaultHttpDataSourceFactory =  DefaultHttpDataSourceFactory(Util.getUserAgent(TalsalorApp.instance, TalsalorApp.instance.packageName),null,8_000,8_000,true)
            defaultHttpDataSourceFactory.defaultRequestProperties.set(requestProperties)
            val customErrorHandlingPolicy = CustomErrorHandlingPolicy()
            ProgressiveMediaSource.Factory(defaultHttpDataSourceFactory).setLoadErrorHandlingPolicy(customErrorHandlingPolicy).createMediaSource(videoUri)
        }
    }
}
