/*
 * Requests and releases media audio focus through AudioManager, using AudioFocusRequest on Android
 * O and later and the stream-based calls below that, and passes every focus change to the optional
 * callback. requestAudioFocus and abandonAudioFocus must use the same focusRequest or listener for
 * the release to match, and saveDataForMiniPlayer separately writes the player position into
 * Settings.
 */
package ru.talsalor.component.itemdetail.common

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import ru.talsalor.component.audioplayer.service.players.MediaPlayerAdapter
import ru.talsalor.environment.Settings

class AudioFocusHelper(
        private val audioManager: AudioManager?,
        private val settings: Settings,
        private val onFocusChange: ((Int) -> Unit)? = null
) : AudioManager.OnAudioFocusChangeListener {

    /**
     * Built once so abandonAudioFocusRequest gets the exact instance that was requested; null
     * below O, where only the listener path is used.
     */
    private val focusRequest: AudioFocusRequest? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(
                                AudioAttributes.Builder()
                                        .setUsage(AudioAttributes.USAGE_MEDIA)
                                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                        .build()
                        )
                        .setAcceptsDelayedFocusGain(true)
                        .setWillPauseWhenDucked(true)
                        .setOnAudioFocusChangeListener(this)
                        .build()

            } else {
                null
            }

    @Suppress("DEPRECATION")
    fun requestAudioFocus(): Boolean {

        val result = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                audioManager?.requestAudioFocus(focusRequest!!)
            }
            else -> {
                audioManager?.requestAudioFocus(
                        this,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN
                )
            }
        }

        // A null audioManager gives null, and a delayed grant gives a code other than GRANTED, so
        // both cases return false.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    @Suppress("DEPRECATION")
    fun abandonAudioFocus() {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                audioManager?.abandonAudioFocusRequest(focusRequest!!)
            }
            else -> {
                audioManager?.abandonAudioFocus(this)
            }
        }
    }

    fun saveDataForMiniPlayer(mediaPlayerAdapter: MediaPlayerAdapter?) {
        // Nothing is saved if the adapter or its player is null.
        mediaPlayerAdapter?.mediaPlayer?.currentPosition?.let {
            settings.saveLastMusicFilePosition(it)
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        onFocusChange?.invoke(focusChange)
    }
}
