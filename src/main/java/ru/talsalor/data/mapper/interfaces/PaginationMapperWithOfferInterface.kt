/*
 * Conversion contract that requires offer details, while the order and order type each default to
 * zero.
 */
package ru.talsalor.data.mapper.interfaces

import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails

interface PaginationMapperWithOfferInterface<T1 , T2 >{

    fun map(input: T1, offerDetailsManager: SingleCorporateOfferDetails, order :Int=0, orderType: Int=0 ): T2

}
