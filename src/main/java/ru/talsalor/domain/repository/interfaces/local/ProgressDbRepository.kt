package ru.talsalor.domain.repository.interfaces.local

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.domain.common.ItemType

/**
 * Local progress lookup needs both itemId and itemType and emits a list. getAllProgressForUser
 * asks for 10000 entries unless another limit is passed.
 */
interface ProgressDbRepository {

    /**
     * Get progressModel by ID
     */
    fun getProgressForItem(
        itemId: Int,
        itemType: ItemType
    ): Observable<List<ItemProgressModel>>

    /**
     * Save single progress for the user
     */
    fun saveProgressForItem(itemProgressModel: ItemProgressModel): Completable

    /**
     * Saves all progress model at once
     */
    fun saveAllProgressForUser(progressList: List<ItemProgressModel>): Completable

    /**
     * Gets all progress models at once
     * Default limit is 10 000
     */
    fun getAllProgressForUser(limit: Int = 10000): Observable<List<ItemProgressModel>>
}
