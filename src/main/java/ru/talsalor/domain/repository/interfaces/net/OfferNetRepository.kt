/*
 * Declares network lookups of offers by email and password, by pin, or by email alone, each
 * emitting presentation models, and a fetch by id that emits full offer models.
 */
package ru.talsalor.domain.repository.interfaces.net

import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.FullOfferModel
import ru.talsalor.data.model.presentation.OfferPresentationModel

interface OfferNetRepository {

    fun getOffersForCredentials(email: String, password: String): Single<List<OfferPresentationModel>>

    fun getOffersForPin(pin: String): Single<List<OfferPresentationModel>>

    fun getOfferById(offerId: String): Single<List<FullOfferModel>>

    fun getOffersForEmail(email: String): Single<List<OfferPresentationModel>>
}
