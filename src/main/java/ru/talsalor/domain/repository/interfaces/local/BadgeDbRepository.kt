/*
 * Declares local storage for badge records as Rx streams: writes and deletes complete as
 * Completable, while reads emit lists through Observable, including lookups by a single id.
 */
package ru.talsalor.domain.repository.interfaces.local

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.db.BadgeDbModel

interface BadgeDbRepository {

    fun updateBadges(badges: List<BadgeDbModel>): Completable

    fun getAllBadges(): Observable<List<BadgeDbModel>>

    fun deleteAllBadges(): Completable

    fun getBadgesForItem(itemId: Int): Observable<List<BadgeDbModel>>

    fun getBadgeByBadgeId(badgeId: Int): Observable<List<BadgeDbModel>>
}
