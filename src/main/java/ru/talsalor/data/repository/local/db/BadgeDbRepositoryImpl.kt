/*
 * Wraps the badge and item-badge DAOs of ContentDatabase in RxJava types. Writes become deferred
 * Completables, and reads pass DAO Observables through with any error turned into an empty list.
 */
package ru.talsalor.data.repository.local.db

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.db.BadgeDbModel
import ru.talsalor.domain.repository.interfaces.local.BadgeDbRepository
import ru.talsalor.environment.db.ContentDatabase

class BadgeDbRepositoryImpl(private val contentDatabase: ContentDatabase) : BadgeDbRepository {

    /**
     * fromAction runs the DAO write only on subscription, and a failing write reaches the
     * subscriber as an error, unlike the banner writes.
     */
    override fun updateBadges(badges: List<BadgeDbModel>) =
        Completable.fromAction { contentDatabase.badgeDao().upsert(badges) }

    override fun deleteAllBadges() =
        Completable.fromAction {
            contentDatabase.badgeDao().clearTable()
        }

    /**
     * On error the stream emits one empty list and completes, so no later database changes arrive.
     * No scheduler is set here, so the caller decides where the query runs.
     */
    override fun getBadgeByBadgeId(badgeId: Int): Observable<List<BadgeDbModel>> =
        contentDatabase.badgeDao().getBadgeById(badgeId).onErrorReturnItem(emptyList())

    override fun getAllBadges(): Observable<List<BadgeDbModel>> =
        contentDatabase.badgeDao().getAllBadges().onErrorReturnItem(emptyList())

    override fun getBadgesForItem(itemId: Int): Observable<List<BadgeDbModel>> =
        contentDatabase.itemBadgeDao().getBadgesForItem(itemId).onErrorReturnItem(emptyList())

}
