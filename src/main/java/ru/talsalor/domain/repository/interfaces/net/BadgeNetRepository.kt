/*
 * Declares a single network fetch of a badge by id, emitted as a list.
 */
package ru.talsalor.domain.repository.interfaces.net

import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.db.BadgeDbModel

interface BadgeNetRepository {

    fun getBadge(badgeId: Int): Single<List<BadgeDbModel>>
}
