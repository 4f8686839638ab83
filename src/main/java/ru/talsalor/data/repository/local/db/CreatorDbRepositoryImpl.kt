/*
 * Wraps the creator and item-creator DAOs of ContentDatabase as RxJava streams for
 * CreatorDbRepository, passing DAO models through unmapped. Writes turn errors into completion and
 * reads turn them into one empty list. No method sets a scheduler, so threading is left to the
 * caller and the DAO.
 */
package ru.talsalor.data.repository.local.db

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.db.CreatorDbModel
import ru.talsalor.domain.repository.interfaces.local.CreatorDbRepository
import ru.talsalor.environment.db.ContentDatabase

class CreatorDbRepositoryImpl(
    private var contentDatabase: ContentDatabase
) : CreatorDbRepository {

    override fun updateCreators(creators: List<CreatorDbModel>): Completable {
        return Completable.fromCallable {
            contentDatabase.creatorDao().upsert(creators)
        }
            .onErrorComplete()
    }

    /**
     * Removes every creator row, and any failure is swallowed and reported as completion.
     */
    override fun deleteAllCreators(): Completable {
        return Completable.fromCallable { contentDatabase.creatorDao().clearTable() }.onErrorComplete()
    }

    override fun getCreatorById(creatorId: Int): Observable<List<CreatorDbModel>> {
        return contentDatabase.creatorDao()
            .getCreatorById(creatorId)
            .onErrorReturnItem(emptyList())
    }

    override fun getAllCreators(): Observable<List<CreatorDbModel>> {
        return contentDatabase.creatorDao()
            .getAllCreators()
            .onErrorReturnItem(emptyList())
    }

    /**
     * Reads through the item-creator DAO rather than creatorDao.
     */
    override fun getCreatorsForItem(itemId: Int): Observable<List<CreatorDbModel>> {
        return contentDatabase.itemCreatorDao()
            .getCreatorsForItem(itemId)
            .onErrorReturnItem(emptyList())
    }
}
