package ru.talsalor.data.mapper

import ru.talsalor.data.model.net.TemporaryOfferResponse
import ru.talsalor.data.model.presentation.OfferPresentationModel

object TemporaryOfferNetMapper {

    /**
     * Picks the last image whose URL contains "app_icon". With no match, or a null prefix, the
     * field becomes an empty string.
     */
    fun map(input: TemporaryOfferResponse): OfferPresentationModel {
        return OfferPresentationModel(
            id = input.id,
            name = input.name,
            mainImageUrl = input.images.lastOrNull { it.url.contains("app_icon") }?.url ?: "",
            needRegistrationConfirmation = input.needRegistrationConfirmation,
            prefix = input.offerPrefix ?: ""
        )
    }
}
