/*
 * Reads, inserts and clears statistic bundles through the user database's stat DAO, with no
 * mapping step. Reads turn any error into an empty list. No scheduler is set here, so the work
 * runs wherever the caller subscribes.
 */
package ru.talsalor.data.repository.local.db

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.db.StatBundleDbModel
import ru.talsalor.domain.repository.interfaces.local.StatisticDbRepository
import ru.talsalor.environment.db.UserDatabase

class StatisticDbRepositoryImpl(
    private val userDatabase: UserDatabase
) : StatisticDbRepository {
    override fun getAllBundles(): Single<List<StatBundleDbModel>> {
        // Bundles come back newest first, so bundles stamped 1000 and 3000 ms are returned as
        // 3000, then 1000.
        return userDatabase.statDao().getAllStatistics()
            .map { list -> list.sortedByDescending { it.datetimeInMillis } }
            .onErrorReturnItem(emptyList())

    }

    override fun getBundles(itemId: Int): Single<List<StatBundleDbModel>> {
        return userDatabase.statDao().getStatistics(itemId)
            .map { list -> list.sortedByDescending { it.datetimeInMillis } }
            .onErrorReturnItem(emptyList())
    }

    /**
     * Saving is the same operation as insertStat, so it also completes normally when the insert
     * fails.
     */
    override fun saveStatistic(newBundle: StatBundleDbModel): Completable {
        return insertStat(newBundle)
    }

    override fun clearStatistics(): Completable {
        return Completable.fromCallable {
            userDatabase.statDao().clear()
        }.onErrorComplete()
    }

    /**
     * Unlike the other write methods, this one has no onErrorComplete, so a failed delete reaches
     * the subscriber.
     */
    override fun clearStatisticsByIds(statisticsIds: List<Int>): Completable {
        return Completable.fromCallable {
            userDatabase.statDao().clearByIds(statisticsIds)
        }
    }

    override fun deleteStatByItemId(itemIds: List<Int>): Completable {
        return Completable.fromCallable {
            userDatabase.statDao().deleteStatByItemId(itemIds)
        }.onErrorComplete()
    }

    override fun insertStat(newBundle: StatBundleDbModel): Completable {
        return Completable.fromCallable {
            userDatabase.statDao().insert(statBundle = newBundle)
        }.onErrorComplete()
    }
}
