/*
 * Tracks reading time per item and passes statistic bundles to the statistics use case. A
 * one-second tick adds to the duration held in previousStatBundle, which is shared by the timer,
 * the subscribe and dispose hooks, and sendStatisticsBundle. When the count reaches the interval,
 * the current bundle is offered to both database and network. On disposal it is offered once more,
 * for the database only.
 */
package ru.talsalor.domain.interactors

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.model.db.StatBundleDbModel
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.StatisticsInteractor
import ru.talsalor.domain.usecases.statistics.SetStatisticsUseCase
import ru.talsalor.domain.usecases.statistics.SetStatisticsUseCaseImpl
import ru.talsalor.other.util.DebugUtil
import java.util.concurrent.TimeUnit

class StatisticsInteractorImpl(
    private val setStatisticsUseCase: SetStatisticsUseCase
) : StatisticsInteractor {

    private var previousStatBundle: StatBundleDbModel = StatBundleDbModel()
    /**
     * Overwritten by each startCollecting call and read by the timer's filter.
     */
    private var interval = 300

    private val timer = Observable.timer(1, TimeUnit.SECONDS)
        .doOnNext {
            // Counting stops at interval. If getBundle returns null, nothing resets the count, so
            // the filter passes and getBundle is called again every second.
            if (previousStatBundle.duration != interval) previousStatBundle.duration++
        }
        .filter {
            previousStatBundle.duration == interval
        }

    override fun startCollecting(getBundle: () -> StatBundleDbModel?, interval: Int): Completable {
        this.interval = interval
        return timer
            .flatMapCompletable {
                // The single-shot timer is turned into a per-second loop by the repeat below; with
                // interval 300, a send is attempted after about 300 ticks.
                getBundle()?.let {
                    sendStatisticsBundle(it, SourceType.DB_AND_NET)
                } ?: Completable.complete()
            }
            .repeat()
            .doOnSubscribe {
                getBundle()?.let {
                    // This hook sits after repeat, so it runs once per subscription; resuming the
                    // same item keeps the accumulated duration.
                    if (it.itemId != previousStatBundle.itemId)
                        previousStatBundle = it
                }
            }
            .doOnDispose {
                getBundle()?.let {
                    var disposable: Disposable? = null
                    disposable = sendStatisticsBundle(it, SourceType.DB)
                        .doOnEvent {
                            // Releases this standalone save once it ends. Errors are logged with
                            // the enclosing class and method names read from an anonymous object.
                            disposable?.dispose()
                        }
                        .subscribe(
                            {},
                            { throwable ->
                                DebugUtil.printStackTrace(
                                    throwable,
                                    hashMapOf(
                                        "className" to (object {}.javaClass.enclosingClass?.name ?: ""),
                                        "methodName" to (object {}.javaClass.enclosingMethod?.name ?: "")
                                    )
                                )
                            }
                        )
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    override fun sendAllStatistics(): Completable {
        return setStatisticsUseCase.execute(action = SetStatisticsUseCaseImpl.Companion.Action.ACTION_SEND_ALL)
    }

    private fun sendStatisticsBundle(bundle: StatBundleDbModel, sourceType: SourceType): Completable {
        // Sends only when the percent changed, cfi differs or is blank on either side, and more
        // than 5 seconds were counted. For example, 300 s counted with a move from 10 % to 12 %
        // sends duration 300.
        val result = if (
            bundle.itemPercent != previousStatBundle.itemPercent
            && (bundle.cfi.isBlank() || previousStatBundle.cfi.isBlank() || bundle.cfi != previousStatBundle.cfi)
            && previousStatBundle.duration > 5
        ) {
            // Суммарное время изучения.
            bundle.duration = previousStatBundle.duration
            // The copy becomes the comparison baseline for the next bundle, while the sent bundle
            // keeps its duration.
            previousStatBundle = bundle.copy()
            previousStatBundle.duration = 0

            setStatisticsUseCase.execute(
                    statBundle = bundle,
                    sourceType = sourceType
            )
        } else {
            // Time counted for a bundle that does not qualify is discarded.
            previousStatBundle.duration = 0
            Completable.complete()
        }
        return result
    }
}
