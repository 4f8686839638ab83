/*
 * Base callback for playback state updates: subclasses must handle each state change, while
 * completion does nothing.
 */
package ru.talsalor.component.audioplayer.service

import android.support.v4.media.session.PlaybackStateCompat

abstract class PlaybackInfoListener {
    abstract fun onPlaybackStateChange(state: PlaybackStateCompat)
    fun onPlaybackCompleted() {}
}
