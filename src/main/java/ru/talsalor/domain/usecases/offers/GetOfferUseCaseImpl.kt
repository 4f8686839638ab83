/*
 * Resolves full offer data by id in one of two ways. GET_OFFER tries the offer stored in settings,
 * then the database, then the network, and keeps the first non-empty list. When every source is
 * empty it emits an empty list. UPDATE_CURRENT_OFFER always fetches from the network, stores the
 * first offer in settings and writes the list to the database. Network errors become empty lists,
 * so neither path fails because of the network.
 */
package ru.talsalor.domain.usecases.offers

import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.FullOfferModel
import ru.talsalor.domain.repository.interfaces.local.OfferDbRepository
import ru.talsalor.domain.repository.interfaces.net.OfferNetRepository
import ru.talsalor.domain.usecases.offers.interfaces.GetOfferUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.extension.asUseCaseResult

class GetOfferUseCaseImpl(
    private val offerDbRepository: OfferDbRepository,
    private val offerNetRepository: OfferNetRepository,
    private val settings: Settings
) : GetOfferUseCase {

    override fun execute(offerId: String, action: GetOfferUseCase.ActionType): Single<List<FullOfferModel>> {
        return when (action) {
            // Concat subscribes to the sources one after another, and first() stops at the first
            // list that passes the filter. For example, if settings hold offer 5 and offerId is
            // "5", neither the database nor the network is queried.
            GetOfferUseCase.ActionType.GET_OFFER -> Single.concat(
                getOfferFromSharedPrefs(offerId),
                getOfferFromDb(offerId),
                getOfferFromNet(offerId).flatMap { updateOfferInDb(it) })
                .filter(List<FullOfferModel>::isNotEmpty)
                .first(listOf())
            // If the wrapped result has null data, it is treated as an empty list. Settings are
            // then left alone, but the empty list still goes to updateOffers.
            GetOfferUseCase.ActionType.UPDATE_CURRENT_OFFER -> getOfferFromNet(offerId).asUseCaseResult()
                .map { offersResult ->
                    updateOfferInSharedPrefs(offersResult.data ?: listOf())
                    offersResult.data ?: listOf()
                }
                .flatMap { updateOfferInDb(it) }
        }
    }


    // if its exists in shared prefs
    private fun getOfferFromSharedPrefs(offerId: String): Single<List<FullOfferModel>> {
        // The stored offer's id is compared with offerId as a string. A missing or different offer
        // gives an empty list, so concat moves on.
        return settings.currentOfferModel
            ?.takeIf { it.id.toString() == offerId }?.let { Single.just(listOf(it)) }
            ?: Single.just(listOf())
    }

    // get offers from db
    private fun getOfferFromDb(offerId: String): Single<List<FullOfferModel>> {
        return offerDbRepository.getOfferById(offerId)
    }

    // get offers from api
    private fun getOfferFromNet(offerId: String): Single<List<FullOfferModel>> {
        return offerNetRepository.getOfferById(offerId)
            .onErrorReturnItem(listOf())
    }

    private fun updateOfferInSharedPrefs(offerModels: List<FullOfferModel>) {
        // Only the first offer is stored, and an empty list keeps the previous one.
        offerModels.firstOrNull()?.also { settings.currentOfferModel = it }
    }

    private fun updateOfferInDb(offerModels: List<FullOfferModel>): Single<List<FullOfferModel>> {
        // Emits the same list once the database write completes; a write error fails the Single.
        return offerDbRepository.updateOffers(offerModels).toSingleDefault(offerModels)
    }
}
