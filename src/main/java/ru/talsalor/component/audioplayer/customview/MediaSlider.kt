/*
 * Seek bar whose progress is the playback position in milliseconds. setMediaController registers
 * an inner callback that sets max from the track duration and, while playing, runs a linear
 * ValueAnimator from the reported position up to max, so the thumb moves without polling. Touch
 * handling stops that animation for the drag and sends the released position as a seek;
 * disconnectController removes the callback and the animation.
 */
package ru.talsalor.component.audioplayer.customview

import android.animation.ValueAnimator
import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * A seek bar over the current track of a media session, in milliseconds ([value]). It follows the
 * controller's metadata (duration) and playback state (moves on while playing) and seeks the
 * session when the user lets go of the thumb.
 */
class MediaSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    private var mediaController: MediaControllerCompat? = null
    private var controllerCallback: ControllerCallback? = null
    private var progressAnimator: ValueAnimator? = null
    /**
     * Checked by animator updates, because a playback-state change during a drag starts a new
     * animator that would otherwise move the thumb.
     */
    private var isTracking = false

    /**
     * Fractions are truncated on set, so 1500.9f becomes 1500.
     */
    var value: Float
        get() = progress.toFloat()
        set(value) {
            progress = value.toInt()
        }

    init {
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isTracking = true
                progressAnimator?.cancel()
            }

            // Seeks only on release, not per drag step; the thumb stays still afterwards until the
            // controller reports a new playback state.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mediaController?.transportControls?.seekTo(progress.toLong())
                isTracking = false
            }
        })
    }

    fun setMediaController(mediaController: MediaControllerCompat?) {
        // Clears any previous controller first, so the slider never listens to two; passing null
        // just leaves it disconnected.
        disconnectController()
        mediaController ?: return
        val callback = ControllerCallback()
        mediaController.registerCallback(callback)
        this.mediaController = mediaController
        controllerCallback = callback
        // Metadata before state: max is set and progress reset to 0, then the state call restores
        // the position and can start the animation against the new max.
        callback.onMetadataChanged(mediaController.metadata)
        callback.onPlaybackStateChanged(mediaController.playbackState)
    }

    fun disconnectController() {
        controllerCallback?.let { mediaController?.unregisterCallback(it) }
        controllerCallback = null
        mediaController = null
        progressAnimator?.cancel()
        progressAnimator = null
    }

    private inner class ControllerCallback : MediaControllerCompat.Callback() {

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            progressAnimator?.cancel()
            progressAnimator = null
            state ?: return
            progress = state.position.toInt()
            if (state.state == PlaybackStateCompat.STATE_PLAYING && progress < max) {
                // A speed of 0 or below falls back to 1 so the duration stays finite. Example:
                // position 30000, max 90000, speed 2 gives a 30000 ms animation over 60000 ms of
                // track.
                val speed = if (state.playbackSpeed > 0) state.playbackSpeed else 1f
                progressAnimator = ValueAnimator.ofInt(progress, max).apply {
                    duration = ((max - progress) / speed).toLong()
                    interpolator = LinearInterpolator()
                    addUpdateListener {
                        if (!isTracking) progress = it.animatedValue as Int
                    }
                    start()
                }
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            // Missing metadata gives max 0, and then no animation starts because progress < max
            // fails.
            max = metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)?.toInt() ?: 0
            progress = 0
        }
    }
}
