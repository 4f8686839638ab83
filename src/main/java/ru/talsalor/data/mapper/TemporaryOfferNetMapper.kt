/*
 * Turns a temporary offer response into the presentation model, taking as the icon the last image
 * whose URL contains app_icon, with a missing icon or prefix becoming an empty string.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.model.net.TemporaryOfferResponse
import ru.talsalor.data.model.presentation.OfferPresentationModel

object TemporaryOfferNetMapper {

    fun map(input: TemporaryOfferResponse): OfferPresentationModel {
        return OfferPresentationModel(
            id = input.id,
            title = input.name,
            iconUrl = input.images.lastOrNull { it.url.contains("app_icon") }?.url ?: "",
            needRegistrationConfirmation = input.needRegistrationConfirmation,
            offerPrefix = input.offerPrefix ?: ""
        )
    }
}
