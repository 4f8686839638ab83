package ru.talsalor.component.audioplayer.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.support.v4.media.MediaMetadataCompat

import ru.talsalor.component.audioplayer.service.players.MediaPlayerAdapter
import ru.talsalor.component.itemdetail.common.AudioFocusHelper
import ru.talsalor.environment.Settings

/**
 * Абстрактный класс для управления воспроизведением звука и фокусом аудио.
 * Он контролирует состояние воспроизведения и обрабатывает изменения фокуса аудио.
 */
abstract class PlayerAdapter(
    val context: Context?,
    private val settings: Settings,
) {

    // Флаг для проверки, зарегистрирован ли слушатель шумной аудиосистемы
    private var audioNoisyReceiverRegistered = false

    // Флаг, указывающий, следует ли воспроизводить при получении фокуса
    private var playOnAudioFocus = false

    // Объект AudioManager для управления аудиосистемой
    private var audioManager: AudioManager? =
        context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

    // BroadcastReceiver для обработки события, когда аудиосистема становится шумной
    private val audioNoisyReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Если произошло событие AUDIO_BECOMING_NOISY и идёт воспроизведение, ставим на паузу
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action && isPlaying()) {
                    // Unplugging headphones while playing pauses playback rather than letting it
                    // continue through the speaker.
                    pause()
                }
            }
        }

    // Helper-объект для управления аудиофокусом
    private var audioFocusHelper: AudioFocusHelper? = AudioFocusHelper(
        audioManager = audioManager,
        settings = settings
    ) { focusChange ->
        // Обрабатываем изменения аудиофокуса
        when (focusChange) {
            // Уменьшение громкости при временной потере фокуса с возможностью приглушения
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> setVolume(MEDIA_VOLUME_DUCK)
            // Пауза при временной потере фокуса
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                if (isPlaying()) {
                    // Set before pause(), so pause() keeps audio focus and a later AUDIOFOCUS_GAIN
                    // resumes playback.
                    playOnAudioFocus = true
                    pause()
                }
            }
            // Стоп при полной потере фокуса
            AudioManager.AUDIOFOCUS_LOSS -> {
                // Focus is released and the resume flag cleared before stop(), so a later gain
                // cannot restart playback.
                audioFocusHelper?.abandonAudioFocus()
                playOnAudioFocus = false

                // Сохраняем данные для мини-плейера (если адаптер музыкальный плеер)
                audioFocusHelper?.saveDataForMiniPlayer(this as? MediaPlayerAdapter)

                stop()
            }
            // Восстановление воспроизведения при получении фокуса
            AudioManager.AUDIOFOCUS_GAIN -> {
                // Only a pause caused by a transient loss is resumed. If playback is already
                // running, full volume is restored after ducking.
                if (playOnAudioFocus && !isPlaying()) {
                    play()
                } else if (isPlaying()) {
                    setVolume(MEDIA_VOLUME_DEFAULT)
                }
                // Cleared on every gain, so one transient loss resumes playback at most once.
                playOnAudioFocus = false
            }
        }
    }

    /**
     * Начинает воспроизведение, запрашивает аудиофокус и регистрирует слушатель шумной аудиосистемы.
     */
    fun play() {
        // Если аудиофокус получен, начинаем воспроизведение
        if (audioFocusHelper?.requestAudioFocus() == true) {
            // The receiver is registered and playback starts only once focus is granted. A refused
            // request leaves everything unchanged.
            registerAudioNoisyReceiver()
            onPlay()
        }
    }

    /**
     * Приостанавливает воспроизведение, отпускает аудиофокус (если не ожидается возобновление по фокусу)
     * и снимает слушатель шумной аудиосистемы.
     */
    fun pause() {
        // Если нет флагов для воспроизведения по фокусу, отпускаем аудиофокус
        if (!playOnAudioFocus) {
            // During a transient loss focus is kept, so the system can hand it back with
            // AUDIOFOCUS_GAIN.
            audioFocusHelper?.abandonAudioFocus()
        }
        unregisterAudioNoisyReceiver()
        onPause()
    }

    /**
     * Останавливает воспроизведение, отключает аудиофокус и выключает шумный аудио слушатель.
     */
    fun stop() {
        // Отпускаем аудиофокус и снимаем слушатель
        audioFocusHelper?.abandonAudioFocus()
        unregisterAudioNoisyReceiver()
        onStop()
    }

    // Метод для регистрации слушателя шумной аудиосистемы
    private fun registerAudioNoisyReceiver() {
        // The flag makes repeated play() calls register only once and lets unregister run only
        // after a register. Android throws IllegalArgumentException when unregistering a receiver
        // that is not registered.
        if (!audioNoisyReceiverRegistered) {
            // With a null context nothing is registered, but the flag is still set.
            context?.registerReceiver(audioNoisyReceiver, AUDIO_NOISY_INTENT_FILTER)
            audioNoisyReceiverRegistered = true
        }
    }

    // Метод для снятия регистрации слушателя шумной аудиосистемы
    private fun unregisterAudioNoisyReceiver() {
        if (audioNoisyReceiverRegistered) {
            context?.unregisterReceiver(audioNoisyReceiver)
            audioNoisyReceiverRegistered = false
        }
    }

    // Абстрактные методы для обработки воспроизведения, паузы и остановки
    protected abstract fun onPlay()
    protected abstract fun onPause()
    protected abstract fun onStop()

    // Абстрактные методы для управления состоянием воспроизведения
    abstract fun playFromMedia(metadata: MediaMetadataCompat)
    abstract val currentMedia: MediaMetadataCompat?
    abstract fun isPlaying(): Boolean
    abstract fun seekTo(position: Long)
    abstract fun setVolume(volume: Float)
    abstract fun setSpeedRate(rate: Float)
    abstract fun sync()
    abstract fun reset()

    companion object {
        // Константы для уровня громкости
        private const val MEDIA_VOLUME_DEFAULT = 1.0f
        // Ducked playback runs at 0.2 of full volume (1.0).
        private const val MEDIA_VOLUME_DUCK = 0.2f
        // Фильтр для события AUDIO_BECOMING_NOISY
        private val AUDIO_NOISY_INTENT_FILTER = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
    }
}
