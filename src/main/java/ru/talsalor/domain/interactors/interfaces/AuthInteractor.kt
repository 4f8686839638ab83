/*
 * Declares authentication: email validation, several login routes, registration, password change
 * and restore, logout and push-token registration. Most methods return a Single of UseCaseResult
 * wrapping an OfferPresentationModel. changePassword, confirmPasswordRestore and registerPushToken
 * wrap Any instead, and logout is a bare Completable.
 */
package ru.talsalor.domain.interactors.interfaces

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

import ru.talsalor.data.model.domain.UseCaseResult
import ru.talsalor.data.model.presentation.OfferPresentationModel

interface AuthInteractor {

	fun validateEmail(email: String, additionalAction: (() -> Unit)? = null): Single<UseCaseResult<OfferPresentationModel>>

	fun loginWithPassword(email: String, password: String, offerId: String? = null): Single<UseCaseResult<OfferPresentationModel>>

	fun requestLoginQuicklink(email: String, offerId: String? = null): Single<UseCaseResult<OfferPresentationModel>>

	fun changePassword(newPassword: String): Single<UseCaseResult<Any>>

	fun requestPasswordRestore(email: String, offerId: String? = null): Single<UseCaseResult<OfferPresentationModel>>

	fun confirmPasswordRestore(emailToken: String, password: String): Single<UseCaseResult<Any>>

	/**
	 * Only email and password are required. needConfirm is a nullable Boolean defaulting to null,
	 * so it has three states: true, false and unset.
	 */
	fun registerUser(
		email: String,
		password: String,
		offerId: String? = null,
		pin: String? = null,
		needConfirm: Boolean? = null,
		offerModel: OfferPresentationModel? = null
	): Single<UseCaseResult<OfferPresentationModel>>

	fun requestConfirmationLetter(email: String, offerId: String? = null): Single<UseCaseResult<OfferPresentationModel>>

	fun logout(): Completable

	/**
	 * Unlike the other login methods, all four arguments here are required and non-null, including
	 * the recovery token.
	 */
	fun loginWithDeeplink(
		token: String,
		offerId: String,
		applinkType: String,
		passwordRecoveryToken: String
	): Single<UseCaseResult<OfferPresentationModel>>

	fun loginWithSocialAccountPayload(
		payload: String,
		serviceName: String,
		facebookAvatarUrl: String?
	): Single<UseCaseResult<OfferPresentationModel>>

	fun getOffersForPin(pin: String): Single<UseCaseResult<OfferPresentationModel>>

	/**
	 * combine is a nullable Boolean with no default, so every caller must pass true, false or null
	 * explicitly.
	 */
	fun loginSberbank(service: String, oauthToken: String, combine: Boolean?): Single<UseCaseResult<OfferPresentationModel>>

	fun registerPushToken(pushToken: String): Single<UseCaseResult<Any>>
}
