/*
 * Declares reading and saving item progress across sources in three reactive forms. Single is used
 * for one-off reads, Completable for writes, and Flowable or Observable for ongoing streams.
 */
package ru.talsalor.domain.interactors.interfaces

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType

interface ProgressInteractor {

    /**
     * The source defaults to SourceType.DB_AND_NET, unlike the DB default used by the bookmark,
     * note and collection readers. contentIdList is optional and null by default.
     */
    fun getProgressForItem(
        itemId: Int,
        itemType: ItemType,
        sourceType: SourceType = SourceType.DB_AND_NET,
        contentIdList: List<Int>? = null
    ): Single<List<ItemProgressModel>>

    fun saveProgressForItem(itemProgress: ItemProgressModel, contentIdList: List<Int>? = null): Completable

    /**
     * Save all progress from [progressList]
     */
    fun saveAllProgress(
        progressList: List<ItemProgressModel>,
        sourceType: SourceType
    ): Completable

    /**
     * Load all progress for audio item type
     */
    fun getProgressForAudioItem(itemId: Int): Flowable<List<ItemProgressModel>>

    /**
     * Get all kinds of item progress
     */
    fun getAllProgress(sourceType: SourceType): Single<List<ItemProgressModel>>

    fun observeProgressFromDb(): Observable<ItemProgressModel>
}
