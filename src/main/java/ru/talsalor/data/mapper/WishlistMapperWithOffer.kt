/*
 * Reduces a joint item response to its id alone. The offer details argument is accepted but not
 * read, so a null changes nothing.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.mapper.interfaces.MapperWithOfferInterface
import ru.talsalor.data.model.net.JointItemResponse
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails

object WishlistMapperWithOffer : MapperWithOfferInterface<JointItemResponse, Int> {

    override fun map(input: JointItemResponse, offerDetailsManager: SingleCorporateOfferDetails?): Int {
        return input.id
    }
}
