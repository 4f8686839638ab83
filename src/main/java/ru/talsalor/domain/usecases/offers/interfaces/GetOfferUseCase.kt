/*
 * Contract for fetching offers by id as a list, where an action chooses between a cached lookup
 * and a network refresh. GET_OFFER is the default.
 */
package ru.talsalor.domain.usecases.offers.interfaces

import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.FullOfferModel

interface GetOfferUseCase {

    fun execute(offerId: String, action: ActionType = ActionType.GET_OFFER): Single<List<FullOfferModel>>

    enum class ActionType {
        GET_OFFER, UPDATE_CURRENT_OFFER
    }
}
