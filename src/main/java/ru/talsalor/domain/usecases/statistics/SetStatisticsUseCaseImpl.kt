/*
 * Saves statistics bundles to the local store and uploads stored bundles to the server, the path
 * being chosen by an action and a source type. execute selects the path: for one item, DB-and-net
 * first saves the bundle and then uploads every stored bundle of that item. Uploads read bundles
 * through StatisticDbRepository, send them in batches through UserNetRepository and delete the
 * sent ones from the store on success. A batch rejected as incorrect data is resent bundle by
 * bundle, so each bundle is removed separately. Upload and save errors end the Completable
 * normally instead of failing it, and execute subscribes the whole chain on the io scheduler.
 */
package ru.talsalor.domain.usecases.statistics

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.toFlowable
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.model.db.StatBundleDbModel
import ru.talsalor.data.model.domain.UseCaseResult
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.local.StatisticDbRepository
import ru.talsalor.domain.repository.interfaces.net.UserNetRepository
import ru.talsalor.environment.db.ContentDatabase
import ru.talsalor.extension.asUseCaseResult

class SetStatisticsUseCaseImpl(
    private val statisticDbRepository: StatisticDbRepository,
    private val contentDatabase: ContentDatabase,
    private val userNetRepository: UserNetRepository
) : SetStatisticsUseCase {
    override fun execute(
        statBundle: StatBundleDbModel?,
        sourceType: SourceType,
        action: Action
    ): Completable {
        return when (action) {
            // For DB_AND_NET, concatArray starts the upload only after the save completes, so the
            // bundle just saved is read back and included in the send.
            Action.ACTION_SEND_FOR_ITEM -> when (sourceType) {
                // ACTION_SEND_FOR_ITEM needs a non-null statBundle; the `!!` is evaluated while
                // execute builds the chain, so a null throws NullPointerException from execute
                // itself rather than through the Completable.
                SourceType.DB -> saveStatisticsBundleToDb(statBundle!!)
                // NET does not save the given bundle; it only uploads bundles already stored under
                // the bundle's itemId.
                SourceType.NET -> sendStatisticsByItemId(statBundle!!.itemId)
                else -> Completable.concatArray(
                    saveStatisticsBundleToDb(statBundle!!),
                    sendStatisticsByItemId(statBundle.itemId)
                )
            }
            // ACTION_SEND_ALL ignores statBundle. With DB there is nothing to store, so it
            // completes at once; any other source uploads all stored bundles.
            Action.ACTION_SEND_ALL -> when (sourceType) {
                SourceType.DB -> Completable.complete()
                else -> sendAllStatistics()
            }
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Отправить все сохранённые данные статистики
     */
    private fun sendAllStatistics(): Completable {
        // Each item's bundles go out in batches of 24, since a request is sent for one item. For
        // example, 50 bundles of one item make three requests of 24, 24 and 2. flatMapCompletable
        // runs these requests concurrently.
        return statisticDbRepository
            .getAllBundles()
            .toObservable()
            .flatMap { bundleList -> Observable.just(bundleList.groupBy { it.itemId }.values.flatMap { it.chunked(24) }) }
            .flatMapIterable { packBundleList -> packBundleList }
            .flatMapCompletable { bundleList ->
                userNetRepository
                    .sendStatistics(bundleList)
                    .asUseCaseResult()
                    .flatMapCompletable { result ->
                        when {
                            // When the server rejects a batch as incorrect data, each bundle of
                            // that batch is resent alone, so one bad bundle does not hold back the
                            // others.
                            result.isError() && result.additionalString == UseCaseResult.STATUS_INCORRECT_DATA -> {
                                bundleList
                                    .toFlowable()
                                    .flatMapCompletable { bundle ->
                                        saveStatisticsBundleToNet(bundle)
                                    }
                            }
                            // On success every id in the batch is deleted from the store; any
                            // other error keeps the batch stored, so a later send retries it.
                            result.isSuccess() -> statisticDbRepository.clearStatisticsByIds(
                                bundleList.map { bundle -> bundle.id }
                            )
                            else -> Completable.complete()
                        }
                    }
            }
            .onErrorComplete()
    }

    /**
     * Отправить сохранённые данные статистики по конкретной сущности
     * @param itemId Идентификатор сущности
     */
    private fun sendStatisticsByItemId(itemId: Int): Completable {
        // Same upload flow as sendAllStatistics, but the bundles already belong to one item, so
        // they are only split into groups of 24; for example, 30 bundles go out as 24 and 6.
        return statisticDbRepository
            .getBundles(itemId)
            .toObservable()
            .flatMap { bundleList -> Observable.just(bundleList.chunked(24)) }
            .flatMapIterable { packBundleList -> packBundleList }
            .flatMapCompletable { bundleList ->
                userNetRepository
                    .sendStatistics(bundleList)
                    .asUseCaseResult()
                    .flatMapCompletable { result ->
                        when {
                            result.isError() && result.additionalString == UseCaseResult.STATUS_INCORRECT_DATA -> {
                                bundleList
                                    .toFlowable()
                                    .flatMapCompletable { bundle ->
                                        saveStatisticsBundleToNet(bundle)
                                    }
                            }
                            result.isSuccess() -> statisticDbRepository.clearStatisticsByIds(
                                bundleList.map { bundle -> bundle.id }
                            )
                            else -> Completable.complete()
                        }
                    }
            }
            .onErrorComplete()
    }

    /**
     * Сохранить данные статистики в локальную БД
     * @param statBundle Данные статистики
     */
    private fun saveStatisticsBundleToDb(statBundle: StatBundleDbModel) =
        statisticDbRepository.saveStatistic(statBundle).onErrorComplete()

    /**
     * Сохранить данные статистики по сущности на сервере
     * @param bundle Данные статистики
     */
    private fun saveStatisticsBundleToNet(bundle: StatBundleDbModel) =
        userNetRepository
            .sendStatistics(listOf(bundle))
            .asUseCaseResult()
            .flatMapCompletable { result ->
                if (result.isError() && result.additionalString == UseCaseResult.STATUS_INCORRECT_DATA || result.isSuccess())
                    // Both success and incorrect data delete only this stored bundle. A rejected
                    // bundle is dropped, not retried.
                    statisticDbRepository.clearStatisticsByIds(listOf(bundle.id))
                else
                    Completable.complete()
            }

    companion object {

        /**
         * Типы действий ([execute])
         */
        enum class Action {
            /**
             * Uploads every stored bundle, whatever its item.
             */
            ACTION_SEND_ALL,
            /**
             * Default action of SetStatisticsUseCase; it acts on the itemId of the statBundle
             * passed in.
             */
            ACTION_SEND_FOR_ITEM
        }
    }
}
