/*
 * Reads and writes item progress through the user database's progress DAO, converting rows to and
 * from ItemProgressModel with JointItemProgressMapper. Reads run on the IO scheduler and turn any
 * error into one empty list, after which the stream completes. Writes wrap an upsert in a
 * Completable that runs on the IO scheduler only when subscribed.
 */
package ru.talsalor.data.repository.local.db

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import ru.talsalor.data.mapper.JointItemProgressMapper
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.repository.interfaces.local.ProgressDbRepository
import ru.talsalor.environment.db.UserDatabase

class ProgressDbRepositoryImpl(private var userDatabase: UserDatabase) : ProgressDbRepository {
    override fun getAllProgressForUser(limit: Int): Observable<List<ItemProgressModel>> {
        // Emissions closer together than 200 ms collapse to the last one. Each remaining list is
        // mapped, ordered newest updatedAt first and cut to limit, so five records with limit 3
        // keep the three most recent. A negative limit makes take throw, and that error ends the
        // stream with an empty list.
        return userDatabase.progressDao().getAllProgress()
            .subscribeOn(Schedulers.io())
            .debounce(200, TimeUnit.MILLISECONDS)
            .map { bundleList ->
                bundleList.map { itemProgressBundle -> JointItemProgressMapper.mapFromJointItemProgressDbModel(itemProgressBundle) }
                    .sortedByDescending { model ->
                        model.updatedAt
                    }.take(limit)
            }.onErrorReturnItem(emptyList())
    }

    override fun getProgressForItem(itemId: Int, itemType: ItemType): Observable<List<ItemProgressModel>> {
        // Unlike the full list, these emissions are neither debounced nor sorted, so the mapped
        // list keeps the DAO's order.
        return userDatabase.progressDao().getProgressForItem(itemId)
            .subscribeOn(Schedulers.io())
            .map { bundleList ->
                bundleList.map { itemProgressBundle ->
                    JointItemProgressMapper.mapFromJointItemProgressDbModel(
                        itemProgressBundle
                    )
                }
            }.onErrorReturnItem(emptyList())
    }

    /**
     * No error handler is attached, so failures from mapping or the upsert reach the subscriber.
     * The single-item save below passes a one-element list to the same upsert.
     */
    override fun saveAllProgressForUser(progressList: List<ItemProgressModel>): Completable {
        return Completable.fromCallable {
            userDatabase.progressDao().upsertItemProgress(
                progressList.map { itemProgressModel ->
                    JointItemProgressMapper.mapToJointItemProgressDbModel(
                        itemProgressModel
                    )
                })
        }.subscribeOn(Schedulers.io())
    }

    override fun saveProgressForItem(itemProgressModel: ItemProgressModel): Completable {
        return Completable.fromCallable {
            userDatabase.progressDao().upsertItemProgress(
                listOf(
                    JointItemProgressMapper.mapToJointItemProgressDbModel(
                        itemProgressModel
                    )
                )
            )
        }.subscribeOn(Schedulers.io())
    }

}
