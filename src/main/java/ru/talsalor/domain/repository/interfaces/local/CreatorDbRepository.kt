/*
 * Declares local storage for creator records with Rx types: bulk update and delete-all return
 * Completable, and reads by item or creator id emit lists through Observable.
 */
package ru.talsalor.domain.repository.interfaces.local

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.db.CreatorDbModel

interface CreatorDbRepository {

    fun updateCreators(creators: List<CreatorDbModel>): Completable

    fun getAllCreators(): Observable<List<CreatorDbModel>>

    fun deleteAllCreators(): Completable

    fun getCreatorsForItem(itemId: Int): Observable<List<CreatorDbModel>>

    fun getCreatorById(creatorId: Int): Observable<List<CreatorDbModel>>
}
