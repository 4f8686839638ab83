/*
 * Reduces a joint item response to its id as a string, to fit the offer mapper interface. The
 * offer details argument is accepted but never read.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.mapper.interfaces.MapperWithOfferInterface
import ru.talsalor.data.model.net.JointItemResponse
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails

object InventoryMapperWithOffer : MapperWithOfferInterface<JointItemResponse, String> {
    override fun map(
        input: JointItemResponse,
        offerDetailsManager: SingleCorporateOfferDetails?
    ): String {
        return input.id.toString()
    }
}
