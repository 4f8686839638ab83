/*
 * Declares the login operations, each returning a Single that emits one UseCaseResult wrapping an
 * OfferPresentationModel, so success and failure reach callers in one result type. The variants
 * differ only in what they take: email and password with or without an offer id, link data, a
 * social payload, or a service token.
 */
package ru.talsalor.domain.usecases.auth.interfaces

import io.reactivex.rxjava3.core.Single

import ru.talsalor.data.model.domain.UseCaseResult
import ru.talsalor.data.model.presentation.OfferPresentationModel

interface LoginUserUseCase {

    fun loginIfOfferIsKnown(
        email: String,
        password: String,
        offerId: String
    ): Single<UseCaseResult<OfferPresentationModel>>

    fun loginIfOfferIsUnknown(
        email: String,
        password: String
    ): Single<UseCaseResult<OfferPresentationModel>>

    fun loginWithApplinkData(
        token: String,
        offerId: String,
        applinkType: String,
        passwordRecoveryToken: String
    ): Single<UseCaseResult<OfferPresentationModel>>

    /**
     * facebookAvatarUrl is nullable, so callers without an avatar pass null.
     */
    fun loginWithSocialAccount(
        payload: String,
        serviceName: String,
        facebookAvatarUrl: String?
    ): Single<UseCaseResult<OfferPresentationModel>>

    fun loginSberbank(
        service: String,
        oauthToken: String,
        combine: Boolean?
    ): Single<UseCaseResult<OfferPresentationModel>>

}
