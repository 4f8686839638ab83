/*
 * Conversion contract whose offer details argument may be left out and then defaults to null.
 */
package ru.talsalor.data.mapper.interfaces

import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails

interface MapperWithOfferInterface<T1, T2> {
    fun map(input: T1, offerDetailsManager: SingleCorporateOfferDetails? = null): T2
}
