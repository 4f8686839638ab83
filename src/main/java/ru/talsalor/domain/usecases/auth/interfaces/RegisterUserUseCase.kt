/*
 * Declares registration by email and password, with or without a known offer id, each emitting one
 * UseCaseResult of OfferPresentationModel.
 */
package ru.talsalor.domain.usecases.auth.interfaces

import io.reactivex.rxjava3.core.Single

import ru.talsalor.data.model.domain.UseCaseResult
import ru.talsalor.data.model.presentation.OfferPresentationModel

interface RegisterUserUseCase {

    /**
     * offerModel defaults to null and may be omitted, but the nullable pin and needConfirm must be
     * passed explicitly.
     */
    fun registerIfOfferIsKnown(
        email: String,
        password: String,
        offerId: String,
        pin: String?,
        needConfirm: Boolean?,
        offerModel: OfferPresentationModel? = null
    ): Single<UseCaseResult<OfferPresentationModel>>

    fun registerIfOfferIsUnknown(
        email: String,
        password: String,
        pin: String?
    ): Single<UseCaseResult<OfferPresentationModel>>

}
