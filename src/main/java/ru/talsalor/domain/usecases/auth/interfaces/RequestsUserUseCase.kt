/*
 * Declares three email-driven requests (confirmation letter, login quicklink and password
 * restore), each in a known-offer and an unknown-offer variant, six methods in all. Every method
 * returns a Single emitting one UseCaseResult of OfferPresentationModel.
 */
package ru.talsalor.domain.usecases.auth.interfaces

import io.reactivex.rxjava3.core.Single

import ru.talsalor.data.model.domain.UseCaseResult
import ru.talsalor.data.model.presentation.OfferPresentationModel

interface RequestsUserUseCase {

    /**
     * Known-offer variants add offerId; the unknown-offer ones take the email alone.
     */
    fun requestConfirmationLetterIfOfferIsKnown(
        email: String,
        offerId: String
    ): Single<UseCaseResult<OfferPresentationModel>>

    fun requestConfirmationLetterIfOfferIsUnknown(
        email: String
    ): Single<UseCaseResult<OfferPresentationModel>>

    fun requestLoginQuicklinkIfOfferIsKnown(
        email: String,
        offerId: String
    ): Single<UseCaseResult<OfferPresentationModel>>

    fun requestLoginQuicklinkIfOfferIsUnknown(
        email: String
    ): Single<UseCaseResult<OfferPresentationModel>>

    fun requestPasswordRestoreIfOfferIsKnown(
        email: String,
        offerId: String
    ): Single<UseCaseResult<OfferPresentationModel>>

    fun requestPasswordRestoreIfOfferIsUnknown(
        email: String
    ): Single<UseCaseResult<OfferPresentationModel>>

}
