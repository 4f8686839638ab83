package ru.talsalor.component.audioplayer.service.audioprogressmanager

import io.reactivex.rxjava3.core.Completable

import ru.talsalor.data.model.domain.ItemProgressModel

/**
 * Интерфейс для управления отслеживанием прогресса воспроизведения
 *
 * - Этот интерфейс определяет метод, который используется для отслеживания прогресса воспроизведения
 *   аудиофайла.
 */
interface BaseAudioPlayerProgressManager {
    /**
     * The callback is polled repeatedly and may return null. Tracking runs while the Completable
     * is subscribed.
     */
    fun startProgressTracking(getItemProgress: () -> ItemProgressModel?): Completable
}
