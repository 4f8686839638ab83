/*
 * Fetches a badge through TalsalorApiInterface on the io scheduler, logs failures via DebugUtil
 * and converts each response item to a BadgeDbModel with BadgeMapperWithOffer.
 */
package ru.talsalor.data.repository.net

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.BadgeMapperWithOffer
import ru.talsalor.data.model.db.BadgeDbModel
import ru.talsalor.domain.repository.interfaces.net.BadgeNetRepository
import ru.talsalor.environment.net.api.TalsalorApiInterface
import ru.talsalor.other.util.DebugUtil

class BadgeNetRepositoryImpl(
    private val talsalorApi: TalsalorApiInterface
) : BadgeNetRepository {

    /**
     * An empty response yields an empty list, and a logged error still propagates to the
     * subscriber.
     */
    override fun getBadge(badgeId: Int): Single<List<BadgeDbModel>> =
        talsalorApi
            .getBadge(badgeId)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { it.map { badgeResponse -> BadgeMapperWithOffer.map(badgeResponse) } }
}
