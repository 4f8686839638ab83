/*
 * Declares local storage for statistic bundles: saving or inserting bundles, reading all or per
 * item through Single, and clearing all bundles, bundles by statistic ids, or bundles for a list
 * of item ids.
 */
package ru.talsalor.domain.repository.interfaces.local

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.db.StatBundleDbModel

interface StatisticDbRepository {

    fun saveStatistic(newBundle: StatBundleDbModel): Completable

    fun getAllBundles(): Single<List<StatBundleDbModel>>

    fun insertStat(newBundle: StatBundleDbModel): Completable

    fun getBundles(itemId: Int): Single<List<StatBundleDbModel>>

    fun clearStatistics(): Completable

    fun clearStatisticsByIds(statisticsIds: List<Int>): Completable

    fun deleteStatByItemId(itemIds: List<Int>): Completable
}
