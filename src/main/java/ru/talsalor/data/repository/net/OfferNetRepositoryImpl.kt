/*
 * Loads offers by id, pin, email or email and password, and maps the responses to domain or
 * presentation models on the io scheduler. getOfferById handles errors differently: a failed
 * request is logged and then replaced with an empty OfferResponse, so the caller gets a list of
 * zero or one model instead of an error. The other three methods log their errors and pass them
 * on.
 */
package ru.talsalor.data.repository.net

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import ru.talsalor.data.mapper.OfferNetMapper
import ru.talsalor.data.mapper.TemporaryOfferNetMapper
import ru.talsalor.data.model.domain.FullOfferModel
import ru.talsalor.data.model.net.OfferResponse
import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.domain.repository.interfaces.net.OfferNetRepository
import ru.talsalor.environment.net.api.TalsalorApiInterface
import ru.talsalor.other.util.DebugUtil

class OfferNetRepositoryImpl(
    private val talsalorApi: TalsalorApiInterface
) : OfferNetRepository {

    override fun getOfferById(
        offerId: String
    ): Single<List<FullOfferModel>> {
        return talsalorApi.getOfferById(
            offerId
        )
            .subscribeOn(Schedulers.io())
            .doOnError {
                DebugUtil.printStackTrace(it, object {})
            }
            .onErrorReturnItem(OfferResponse())
            .map { response ->
                val fullOfferModelList = mutableListOf<FullOfferModel>()
                // Only a response whose main id is positive is mapped. For example, id 7 gives one
                // model, while id 0 or below leaves the list empty.
                if (response.main.id > 0) {
                    val fullOfferModel = OfferNetMapper.map(response)
                    fullOfferModelList.add(fullOfferModel)
                }
                fullOfferModelList
            }
    }

    override fun getOffersForPin(pin: String): Single<List<OfferPresentationModel>> {
        // Here doOnError comes after map, so failures from TemporaryOfferNetMapper are logged
        // along with request failures.
        return talsalorApi.getOffersForPin(
            pin
        )
            .subscribeOn(Schedulers.io())
            .map { offerList ->
                offerList.map { offer ->
                    TemporaryOfferNetMapper.map(offer)
                }
            }
            .doOnError {
                DebugUtil.printStackTrace(it, object {})
            }
    }

    override fun getOffersForEmail(email: String): Single<List<OfferPresentationModel>> {
        return talsalorApi.getOffersForEmail(
            email
        )
            .subscribeOn(Schedulers.io())
            .map { offerList ->
                offerList.map { offer ->
                    TemporaryOfferNetMapper.map(offer)
                }
            }
            .doOnError {
                DebugUtil.printStackTrace(it, object {})
            }
    }

    override fun getOffersForCredentials(
        email: String,
        password: String
    ): Single<List<OfferPresentationModel>> {
        // Email and password are sent to the API exactly as given, and the result is mapped the
        // same way as in the pin and email lookups.
        return talsalorApi.getOffersForCredentials(
            email,
            password
        )
            .subscribeOn(Schedulers.io())
            .map { offerList ->
                offerList.map { offer ->
                    TemporaryOfferNetMapper.map(offer)
                }
            }
            .doOnError {
                DebugUtil.printStackTrace(it, object {})
            }
    }
}
