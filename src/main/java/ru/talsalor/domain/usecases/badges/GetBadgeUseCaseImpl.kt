/*
 * Loads a badge as a list of BadgeDbModel from the local repository, the network repository, or
 * both, in an order chosen by SourceType. Network results are written through updateBadges before
 * they are emitted. The DB branch on its own is passed on as the repository's Observable, while
 * the combined orders take only its first emission.
 */
package ru.talsalor.domain.usecases.badges

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import ru.talsalor.data.model.db.BadgeDbModel
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.local.BadgeDbRepository
import ru.talsalor.domain.repository.interfaces.net.BadgeNetRepository
import ru.talsalor.domain.usecases.badges.interfaces.GetBadgeUseCase

class GetBadgeUseCaseImpl(
    private val badgeDbRepository: BadgeDbRepository,
    private val badgeNetRepository: BadgeNetRepository
) : GetBadgeUseCase {

    override fun execute(
        badgeId: Int,
        sourceType: SourceType
    ): Observable<List<BadgeDbModel>> = when (sourceType) {
        // Emits at most two lists: the net result first, then the first DB emission, or an empty
        // list if the DB completes without one.
        SourceType.NET_AND_DB -> Single.concat(
            getBadgeFromNet(badgeId),
            getBadgeFromDb(badgeId).first(emptyList())
        ).toObservable()

        SourceType.DB_AND_NET -> Single.concat(
            getBadgeFromDb(badgeId).first(emptyList()),
            getBadgeFromNet(badgeId)
        ).toObservable()

        SourceType.DB -> getBadgeFromDb(badgeId)
        SourceType.NET -> getBadgeFromNet(badgeId).toObservable()
    }

    private fun getBadgeFromDb(badgeId: Int): Observable<List<BadgeDbModel>> {
        return badgeDbRepository.getBadgeByBadgeId(badgeId)
    }

    private fun getBadgeFromNet(badgeId: Int): Single<List<BadgeDbModel>> {
        // The error fallback sits before flatMap, so a failed request still passes an empty list
        // to updateBadges.
        return badgeNetRepository
            .getBadge(badgeId)
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())
            .flatMap { models ->
                return@flatMap badgeDbRepository
                    .updateBadges(models)
                    .toSingleDefault(models)
            }
    }
}
