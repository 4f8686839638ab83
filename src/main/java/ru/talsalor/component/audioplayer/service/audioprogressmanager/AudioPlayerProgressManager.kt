package ru.talsalor.component.audioplayer.service.audioprogressmanager

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.other.util.DebugUtil

/**
 * Класс `AudioPlayerProgressManager`, который отвечает за отслеживание и сохранение прогресса
 * воспроизведения аудио.
 * Прогресс сохраняется раз в три секунды.
 *
 * @property progressInteractor Интерактор для работы с прогрессом.
 */
class AudioPlayerProgressManager(
    private val progressInteractor: ProgressInteractor,
) : BaseAudioPlayerProgressManager {

    // Хранение предыдущего прогресса воспроизведения
    private var previousItemProgress: ItemProgressModel? = null

    // Таймер на 3 секунды, перезапускаемый через repeat()
    private val timer = Observable.timer(3, TimeUnit.SECONDS)

    // Основной метод, запускающий отслеживание прогресса воспроизведения
    override fun startProgressTracking(getItemProgress: () -> ItemProgressModel?): Completable {
        // Возвращаем Completable для отслеживания процесса
        return timer
            .flatMapCompletable {
                // The timer fires once after 3 s and completes. repeat() resubscribes, so each
                // cycle is 3 s plus the save time. A null progress skips that tick.
                getItemProgress()?.let {
                    // Сохраняем прогресс, если он не равен null
                    saveProgress(it)
                } ?: Completable.complete()
            }
            .repeat()  // Повторение таймера каждые 3 секунды
            .doOnSubscribe {
                // Устанавливаем начальный прогресс, если он есть
                getItemProgress()?.let {
                    // The baseline resets only when the item changes. If the first tick on a new
                    // item still shows its starting percent, nothing is written.
                    if (it.itemId != previousItemProgress?.itemId)
                        previousItemProgress = it
                }
            }
            .doOnDispose {
                // Завершаем отслеживание и сохраняем последнее состояние прогресса
                getItemProgress()?.let {
                    // On dispose the latest progress is always saved, without the percent check.
                    // This happens in a separate subscription that outlives the tracker and
                    // disposes itself on success or error.
                    var disposable: Disposable? = null
                    disposable = progressInteractor.saveProgressForItem(it)
                        .subscribeOn(Schedulers.io())
                        .doOnEvent {
                            // Аккуратно отписываемся от подписки
                            disposable?.dispose()
                        }
                        .subscribe({}, { error ->
                            // Логируем ошибку при сохранении
                            DebugUtil.printStackTrace(
                                error,
                                hashMapOf(
                                    Pair("className", object {}.javaClass.enclosingClass?.name.orEmpty()),
                                    Pair("methodName", object {}.javaClass.enclosingMethod?.name.orEmpty())
                                )
                            )
                        })
                }
            }
            .subscribeOn(Schedulers.io())  // Выполняем работу в фоновом потоке
            .observeOn(Schedulers.io())    // Наблюдаем за результатами в фоновом потоке
    }

    // Метод для сохранения прогресса
    private fun saveProgress(audioProgress: ItemProgressModel): Completable {
        // Проверяем, изменился ли процент прогресса с момента последнего сохранения
        if (previousItemProgress?.percent == audioProgress.percent) {
            // Only percent is compared, not itemId. For example, ticks of 42, 42, 43 write twice:
            // 42 and 43.
            return Completable.complete()  // Если нет изменений, просто завершить
        }
        // A copy is kept, so the baseline stays fixed even if the passed object changes later.
        previousItemProgress = audioProgress.copy()  // Обновляем предыдущий прогресс
        return progressInteractor.saveProgressForItem(audioProgress)
            .subscribeOn(Schedulers.io())  // Сохраняем в фоновом потоке
    }
}
