/*
 * Declares local storage for full offer models keyed by a String offer id, with Single reads and
 * Completable updates and deletes.
 */
package ru.talsalor.domain.repository.interfaces.local

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.FullOfferModel

interface OfferDbRepository {

    fun updateOffers(offers: List<FullOfferModel>): Completable

    fun getOfferById(offerId: String): Single<List<FullOfferModel>>

    fun deleteOfferById(offerId: String): Completable
}
