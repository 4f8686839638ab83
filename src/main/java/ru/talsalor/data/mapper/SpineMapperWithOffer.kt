/*
 * Maps a spine response to a SpineItem by copying its level and name in that order.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.mapper.interfaces.MapperWithOfferInterface
import ru.talsalor.data.model.domain.SpineItem
import ru.talsalor.data.model.net.SpineDataResponse
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails

object SpineMapperWithOffer : MapperWithOfferInterface<SpineDataResponse, SpineItem> {

    override fun map(
        input: SpineDataResponse,
        offerDetailsManager: SingleCorporateOfferDetails?
    ): SpineItem =
        SpineItem(
            input.level,
            input.name
        )
}
