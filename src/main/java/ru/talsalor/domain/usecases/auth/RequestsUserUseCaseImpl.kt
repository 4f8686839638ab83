/*
 * Drives three email-based account requests: a login quick link, a confirmation letter and a
 * password restore. Each IfOfferIsUnknown method first fetches the offers tied to the email and
 * branches on how many come back. None gives a localized error, exactly one is forwarded to the
 * matching IfOfferIsKnown method, and several are returned as data so the caller can pick one.
 * Each IfOfferIsKnown method stores the offer id in the shared settings.temporaryOfferId while its
 * auth request runs and clears it on success or error. It reports success as an empty list tagged
 * through additionalString.
 */
package ru.talsalor.domain.usecases.auth

import io.reactivex.rxjava3.core.Single
import ru.talsalor.R
import ru.talsalor.data.model.domain.UseCaseResult
import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.domain.repository.interfaces.net.AuthNetRepository
import ru.talsalor.domain.repository.interfaces.net.OfferNetRepository
import ru.talsalor.domain.usecases.auth.interfaces.RequestsUserUseCase
import ru.talsalor.domain.usecases.offers.interfaces.GetOfferUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.extension.asUseCaseResult

class RequestsUserUseCaseImpl(
	private val authNetRepository: AuthNetRepository,
	private val offerNetRepository: OfferNetRepository,
	private val settings: Settings,
	private val getOfferUseCase: GetOfferUseCase,
	private val resourcesRepository: ResourcesRepository
) : RequestsUserUseCase {

    /**
     * Example: an email with offers [A] sends a quick link for A; with [A, B] nothing is sent, and
     * both offers come back as data.
     */
    override fun requestLoginQuicklinkIfOfferIsUnknown(email: String): Single<UseCaseResult<OfferPresentationModel>> {
        return offerNetRepository.getOffersForEmail(email)
            .asUseCaseResult()
            .flatMap {
                // Lookup failures are passed through unchanged, so the caller sees the repository
                // error.
                if (it.isError()){
                    Single.just(it)
                } else if (it.data?.isEmpty() == true){
					// email не связан с контрактами
					Single.just(
						UseCaseResult.fromError(
							resourcesRepository.getString(R.string.reset_password_email_error)
						)
					)
                } else if (it.data?.size == 1){
                    // The id is turned into a String with toString before it is passed on as the
                    // offer id.
                    requestLoginQuicklinkIfOfferIsKnown(email, it.data?.first()?.id.toString())
                } else {
                    // Two or more offers: no request is made here, and the caller must choose one
                    // and call requestLoginQuicklinkIfOfferIsKnown itself.
                    Single.just(UseCaseResult.fromData(it.data!!))
                }
            }
    }

    override fun requestLoginQuicklinkIfOfferIsKnown(email: String, offerId: String): Single<UseCaseResult<OfferPresentationModel>> {
        // This is set when the method is called, before subscription, so the id is already in
        // settings when the request starts; doOnEvent below clears it on both success and error.
        settings.temporaryOfferId = offerId
        return authNetRepository.requestLoginQuicklink(email)
            .asUseCaseResult()
            .doOnEvent { _, _ ->  settings.temporaryOfferId = null }
            .flatMap {
                if (it.isSuccess()) {
                    // Success carries no offers, so the "request_sended" marker in
                    // additionalString is what tells callers the request went out.
                    UseCaseResult.fromData(emptyList<OfferPresentationModel>()).apply {
                        this.additionalString = "request_sended"
                    }.let {
                        Single.just(it)
                    }
                } else {
                    Single.just(UseCaseResult.fromError(it))
                }
            }
    }

    override fun requestConfirmationLetterIfOfferIsUnknown(email: String): Single<UseCaseResult<OfferPresentationModel>> {
        return offerNetRepository.getOffersForEmail(email)
            .asUseCaseResult()
            .flatMap {
                if (it.isError()){
                    Single.just(it)
                } else if (it.data?.isEmpty() == true){
					// email не связан с контрактами
					Single.just(
						UseCaseResult.fromError(
							resourcesRepository.getString(R.string.reset_password_email_error)
						)
					)
                } else if (it.data?.size == 1){
                    // Same single-offer shortcut as the quick link flow, here leading to a
                    // confirmation letter.
                    requestConfirmationLetterIfOfferIsKnown(email, it.data?.first()?.id.toString())
                } else {
                    Single.just(UseCaseResult.fromData(it.data!!))
                }
            }
    }

    override fun requestConfirmationLetterIfOfferIsKnown(email: String, offerId: String): Single<UseCaseResult<OfferPresentationModel>> {
        settings.temporaryOfferId = offerId
        return authNetRepository.requestConfirmationLetter(email)
            .asUseCaseResult()
            .doOnEvent { _, _ ->  settings.temporaryOfferId = null }
            .flatMap {
                if (it.isSuccess()) {
                    UseCaseResult.fromData(emptyList<OfferPresentationModel>()).apply {
                        this.additionalString = "request_sended"
                    }.let {
                        Single.just(it)
                    }
                } else {
                    Single.just(UseCaseResult.fromError(it))
                }
            }
    }

	/**
	 * Same offer-count branching as the other IfOfferIsUnknown methods, ending in a password
	 * restore request.
	 */
	override fun requestPasswordRestoreIfOfferIsUnknown(email: String): Single<UseCaseResult<OfferPresentationModel>> {
		return offerNetRepository.getOffersForEmail(email)
			.asUseCaseResult()
			.flatMap {
				if (it.isError()){
					Single.just(it)
				} else if (it.data?.isEmpty() == true){
					// email не связан с контрактами
					Single.just(
						UseCaseResult.fromError(
							resourcesRepository.getString(R.string.reset_password_email_error)
						)
					)
				} else if (it.data?.size == 1){
					requestPasswordRestoreIfOfferIsKnown(email, it.data?.first()?.id.toString())
				} else {
					Single.just(UseCaseResult.fromData(it.data!!))
				}
			}
	}

    override fun requestPasswordRestoreIfOfferIsKnown (
        email: String,
        offerId: String
    ) : Single<UseCaseResult<OfferPresentationModel>> {
        settings.temporaryOfferId = offerId
        return authNetRepository.requestPasswordRestore(email)
            .asUseCaseResult()
            .flatMap {
                if (it.isSuccess()) {
                    UseCaseResult.fromData(emptyList<OfferPresentationModel>()).apply {
                        // The marker is "restored" here instead of "request_sended", which lets
                        // callers tell a password restore apart from the other two requests.
                        this.additionalString = "restored"
                    }.let {
                        Single.just(it)
                    }
                } else {
                    Single.just(UseCaseResult.fromError(it))
                }
            }.doOnEvent { _, _ ->  settings.temporaryOfferId = null  }
    }
}
