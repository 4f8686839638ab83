/*
 * Declares badge loading by id; if sourceType is omitted, the local store is read first, then the
 * network.
 */
package ru.talsalor.domain.usecases.badges.interfaces

import io.reactivex.rxjava3.core.Observable

import ru.talsalor.data.model.db.BadgeDbModel
import ru.talsalor.domain.common.SourceType

interface GetBadgeUseCase {

    fun execute(
        badgeId: Int,
        sourceType: SourceType = SourceType.DB_AND_NET
    ): Observable<List<BadgeDbModel>>
}
