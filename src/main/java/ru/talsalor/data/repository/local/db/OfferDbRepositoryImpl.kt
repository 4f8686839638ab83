/*
 * Reads, deletes and upserts offers in the content database through offerDao. It converts between
 * FullOfferModel and database rows with OfferDbMapper, and it absorbs errors instead of passing
 * them on.
 */
package ru.talsalor.data.repository.local.db

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.OfferDbMapper
import ru.talsalor.data.model.domain.FullOfferModel
import ru.talsalor.domain.repository.interfaces.local.OfferDbRepository
import ru.talsalor.environment.db.ContentDatabase

class OfferDbRepositoryImpl(
    private val contentDatabase: ContentDatabase
) : OfferDbRepository {
    /**
     * Parses the string id to Int, so non-numeric text such as "abc" becomes -1. Only the first
     * emission of the DAO stream is taken. An empty list is returned if the stream ends without
     * emitting or fails.
     */
    override fun getOfferById(offerId: String): Single<List<FullOfferModel>> {
        return contentDatabase.offerDao().getOfferById(
            id = offerId.toIntOrNull() ?: -1
        )
            .subscribeOn(Schedulers.io())
            .first(emptyList())
            .map {
               it.map {
                    item -> OfferDbMapper.mapFromDbModel(item)
               }
            }
            .onErrorReturnItem(emptyList())
    }

    /**
     * Uses the same id parsing as getOfferById, and delete failures complete silently.
     */
    override fun deleteOfferById(offerId: String): Completable {
        return Completable
            .fromCallable {
                contentDatabase.offerDao().deleteById(
                    id = offerId.toIntOrNull() ?: -1
                )
            }
            .onErrorComplete()
    }

    /**
     * Maps every offer and upserts them all in a single DAO call.
     */
    override fun updateOffers(
        offers: List<FullOfferModel>
    ): Completable {
        return Completable
            .fromAction {
                contentDatabase.offerDao()
                    .upsert(offers.map { OfferDbMapper.mapToDbModel(it) })
            }
            .onErrorComplete()
    }


}
